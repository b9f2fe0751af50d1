package com.zalridor.practice.supercalculatorjava.util;

/**
 * 字符类型
 */
public enum CharType {
    Letter,    // 字母
    Digit,    // 数字
    Degree,
    Const,
    SpecId,
    Underline,    // 下划线
    Bracket,    // 括号
    Dot,    // 小数点
    Other
}
