package com.dranevex.ssoapi.annotation;

import com.baomidou.kisso.annotation.Action;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于某个动作之前判定是否登录
 * 如果已经登录则直接进入动作，否则跳转到登录界面
  */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Login {
	
	/**
     * 
     * action
     * 触发该动作之后做的事情，默认正常进行
     */
    Action action() default Action.Normal;
}
