package cn.dranevex.mobileoa.model;

import java.io.Serializable;

/**
 * One group of the home page's application list: an ApplicationGroupModel (the group's name and
 * its applications) under the name the home page uses.
 */
public class AllApplicationList extends ApplicationGroupModel implements Serializable {
}
