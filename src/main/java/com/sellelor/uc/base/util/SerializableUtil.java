/*
 * Converts objects to and from Java serialization bytes and copies public field values between
 * objects by reflection. Both byte methods return null instead of throwing when the stream fails.
 */
package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

public class SerializableUtil {

  private static final String TAG = "SerializableUtil";

  private SerializableUtil() {
  }

  /**
   * Returns null when writing fails, for example for a graph containing a non-Serializable object;
   * the stream is closed either way and errors from close are ignored.
   */
  public static byte[] serialize(Object obj) {
    ObjectOutputStream objectOutputStream = null;
    try {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
      objectOutputStream.writeObject(obj);
      return byteArrayOutputStream.toByteArray();
    } catch (Exception e) {
      LogUtil.e(TAG, "serialize->exception: %s", e.getMessage());
    } finally {
      if (objectOutputStream != null) {
        try {
          objectOutputStream.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
    return null;
  }

  /**
   * Returns null on any failure: a null array fails in the ByteArrayInputStream constructor, and
   * an empty or truncated array fails when the stream header or the object is read.
   */
  public static Object deseralize(byte[] byteArray) {
    ObjectInputStream objectInputStream = null;
    Object obj = null;
    try {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
      objectInputStream = new ObjectInputStream(byteArrayInputStream);
      obj = objectInputStream.readObject();
      return obj;
    } catch (IOException e) {
      LogUtil.e(TAG, "deserialize->exception: %s", e.getMessage());
    } catch (Exception e) {
      LogUtil.e(TAG, "deserialize->exception: %s", e.getMessage());
    } finally {
      if (objectInputStream != null) {
        try {
          objectInputStream.close();
        } catch (Exception e) {
          // ignore
        }
      }
    }
    return obj;
  }

  /**
   * 将源对象的公共(public)属性值复制到目标对象中属性名和类型都一致的公共属性上，
   * 类型不一致的属性跳过；目标对象缺少某属性或属性不可访问时返回false，否则返回true
   * 对象继承时父类的public属性的field也是可以获取到的，所以继承类的属性field也是可以通过反射获取到的
   */
  @SuppressWarnings("rawtypes")
  public static boolean setPublicPropertyValue(Object from, Object to) {
    if (from == null || to == null) {
      LogUtil.w(TAG, "setAttributeValue->invalid param from: %s, to: %s", from, to);
      return false;
    }
    // getFields returns only public fields, including inherited ones, so private and protected
    // values are never copied; an object with no public fields gives false.
    Field[] fromFields = from.getClass().getFields();
    if (fromFields == null || fromFields.length <= 0) {
      LogUtil.i(TAG, "setAttributeValue->no fields found in from object: %s", from);
      return false;
    }
    for (Field fromField : fromFields) {
      try {
        // Lookup is by name among the target's public fields; a missing name ends the method with
        // false, leaving the fields handled earlier already copied.
        Field toField = to.getClass().getField(fromField.getName());
        // 比较的两个属性类型必须完全一致
        Class fromFieldTempClass = fromField.getType();
        // Types must be the same Class: an int field is not copied into a long or Integer field of
        // the same name, and such fields are skipped rather than failing.
        if (toField.getType() != fromFieldTempClass) {
          LogUtil.i(TAG, "setAttributeValue->field type not same, from: %s, to: %s",
              fromFieldTempClass, toField.getType());
          continue;
        }
        // Primitive types use the typed accessors so no boxing is done; the eight branches cover
        // every primitive type.
        if (fromFieldTempClass == Integer.TYPE) {
          toField.setInt(to, fromField.getInt(from));
        } else if (fromFieldTempClass == Character.TYPE) {
          toField.setChar(to, fromField.getChar(from));
        } else if (fromFieldTempClass == Long.TYPE) {
          toField.setLong(to, fromField.getLong(from));
        } else if (fromFieldTempClass == Short.TYPE) {
          toField.setShort(to, fromField.getShort(from));
        } else if (fromFieldTempClass == Boolean.TYPE) {
          toField.setBoolean(to, fromField.getBoolean(from));
        } else if (fromFieldTempClass == Double.TYPE) {
          toField.setDouble(to, fromField.getDouble(from));
        } else if (fromFieldTempClass == Float.TYPE) {
          toField.setFloat(to, fromField.getFloat(from));
        } else if (fromFieldTempClass == Byte.TYPE) {
          toField.setByte(to, fromField.getByte(from));
        } else {
          // Reference fields receive the same object reference, so the copy is shallow.
          toField.set(to, fromField.get(from));
        }
      } catch (NoSuchFieldException e) {
        LogUtil.e(TAG, "setPublicPropertyValue->exception: %s", e.getMessage());
        return false;
      } catch (IllegalAccessException e) {
        LogUtil.e(TAG, "setPublicPropertyValue->exception: %s", e.getMessage());
        // An inaccessible field, such as a final one, also aborts with false after a partial copy.
        return false;
      }
    }
    return true;
  }
}
