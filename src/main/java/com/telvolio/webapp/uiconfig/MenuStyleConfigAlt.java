package com.telvolio.webapp.uiconfig;

/**
 * 右上角菜单的配置,与左上角菜单的配置相同
 */
public class MenuStyleConfigAlt extends MenuStyleConfig {
}
