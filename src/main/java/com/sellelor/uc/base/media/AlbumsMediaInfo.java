/*
 * Serializable value holder describing one album: its id, album id and name, a data string,
 * resource count and album type.
 */
package com.sellelor.uc.base.media;

import java.io.Serializable;

public class AlbumsMediaInfo implements Serializable {
    private static final long serialVersionUID = -6401845758480204683L;
    public int id;
    public int albumsId;
    public String albumsName;
    public String data;
    public int count; // 资源文件数目
    public int albumsType;
}
