/*
 * Carries no data; receivers react to its type alone.
 */
package cn.dranevex.mobileoa.event;

public class HeadIconChangeEvent {
}
