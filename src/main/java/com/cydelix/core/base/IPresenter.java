package com.cydelix.core.base;

/**
 * A presenter that its screen starts and stops with its own life.
 */
public interface IPresenter {
    void start();

    void stop();
}
