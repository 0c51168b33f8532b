/*
 * Pair of stream objects that are built through their classes' no-argument constructors and
 * serialized as first then second, so reading must follow the same order as writing.
 */
package com.garvetor.base;

public class  MtpSerializabelPair<E1 extends MtpStreamObject, E2 extends MtpStreamObject> extends MtpPair<E1, E2> implements MtpStreamObject {

    /**
     * 构造函数
     * @param  cls1  E1类型
     * @param  cls2  E2类型
     */
    public MtpSerializabelPair(Class<? extends MtpStreamObject> cls1, Class<? extends MtpStreamObject> cls2) throws java.lang.InstantiationException, java.lang.IllegalAccessException{
        // newInstance needs an accessible no-argument constructor; the casts to E1 and E2 are
        // unchecked.
        super((E1)cls1.newInstance(), (E2)cls2.newInstance());
    }

    @Override
    public void serializeFrom(MtpByteStream stream) {
        stream.readStreamObject(this.first);
        stream.readStreamObject(this.second);
    }

    @Override
    public void serializeTo(MtpByteStream stream) {
        stream.writeStreamObject(this.first);
        stream.writeStreamObject(this.second);
    }
}
