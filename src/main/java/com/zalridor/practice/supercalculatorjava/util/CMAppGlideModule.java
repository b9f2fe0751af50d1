package com.zalridor.practice.supercalculatorjava.util;

import com.bumptech.glide.module.AppGlideModule;

/**
 * 应用的Glide配置
 */
public class CMAppGlideModule extends AppGlideModule {
}
