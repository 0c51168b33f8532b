package com.dranevex.ssoapi.annotation;

import com.baomidou.kisso.annotation.Action;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限校验标识
  */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Permission {
	
	/**
     * 
     * name
     * 该权鉴的名称
     */
    String value() default "";
    
    /**
     * 
     * action
     * 权鉴不通过后的结果动作
     */
    Action action() default Action.Normal;

}
