/*
 * Empty type with no fields or methods, so its instances carry no data.
 */
package cn.dranevex.mobileoa.model;

public class QrLoginModel {
}
