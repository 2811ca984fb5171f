/*
 * Single-method callback through which an implementation fills the SwipeMenu it receives.
 */
package com.evvotro.gov.ui.swipe;

/**
 * 创建Menu的接口
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
