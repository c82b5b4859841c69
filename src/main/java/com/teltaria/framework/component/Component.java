package com.teltaria.framework.component;

/**
 * 组件
 */
public interface Component {
    /**
     * 在组件注册到ComponentRegistry的时候调用
     */
    void onRegistered();

}
