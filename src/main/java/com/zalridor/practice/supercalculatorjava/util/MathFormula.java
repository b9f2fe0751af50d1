package com.zalridor.practice.supercalculatorjava.util;

/**
 * 运算符公式
 */
public enum MathFormula {
    Fraction, // 分数
    Sqrt, // 根号
    AbsoluteValue, // 绝对值
    Power, // 指数
    Log, // 自定义底数的对数
    Ln, // 自然对数
    Factorial, // 阶乘，等同于 Permutation(N, N)
    Factorial2, // 双阶乘
    Log2, // 2 底对数
    Log10, // 10 底对数
    Sin, // 正弦
    Cos, // 余弦
    Tan, // 正切
    Arcsin, // 反正弦
    Arccos, // 反余弦
    Arctan, // 反正切
    Permutation, // 排列
    Combination, // 组合
    Lcm, // 最小公倍数
    Gcd, // 最大公约数
    Integ, // 定积分
    Uinteg, // 不定积分
    Diff, // 导数计算
    Sum, // 求和
    Prod, // 求积
    Vector, // 向量
    Statistic, // 统计
    Lim, // 求极限
    UserFunc, // 用户自定义函数计算
    Equation1,
    Equation2,
    Equation3,
    Equation4,
    Equation5,
    Equation6,
    Equation7,
    Equation8,
    Equation9,
    Equation10,
    Equation11,
    Equation12,
    Equation13
}
