package com.dranevex.ssoapi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数必须的
  */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ParamRequired {
	
	/**
     * 
     * name
     * 该参数名称
     */
    String name() default "参数";
    
    /**
     * 
     * required
     * 是否需要
     */
    boolean required() default true;
    
    /**
     * 
     * isMobile
     * 是否移动电话
     */
    boolean isMobile() default false;
    
    /**
     * 
     * minLength
     * 最小长度
     */
    int minLength() default 0;
    
    /**
     * 
     * reg
     * 需要匹配的模式
     */
    String reg() default "";
    
    /**
     * 
     * regTip
     * 模式不匹配的提示
     */
    String regTip() default "格式不符";

}
