package com.zalridor.practice.supercalculatorjava.util;

import c.d.a.n.a_2;

/**
 * 应用的Glide配置
 */
public class CMAppGlideModule extends a_2 {
}
