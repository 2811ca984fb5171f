package com.evvotro.gov.ui.swipe;

/**
 * 侧滑菜单，由 SwipeMenuCreator 构建
 */
public class SwipeMenu {
}
