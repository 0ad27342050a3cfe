package com.bramerel.map;

/**
 * 该类为定位模式
 *
 */
public enum FollowUserMode {
    /**
     * 不关注位置，仍然会定位
     */
    NONE,

    /**
     * 关注定位，但方向不会变动
     */
    FOLLOW_USER,

    /**
     * 关注定位并且定位方向显示，视角会根据方向旋转
     */
    FOLLOW_USER_AND_HEADING
}
