package com.sellelor.base.util;

import java.util.Collection;

/**
 * 数字数组工具类
 */
public class NumberUtil {

    public static boolean isEmpty(long[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean contains(long[] array, long value) {
        if (array == null) {
            return false;
        }
        for (long item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在数组末尾追加一个元素, 返回新数组
     */
    public static long[] addElement(long[] array, long value) {
        if (array == null) {
            return new long[]{value};
        }
        long[] result = new long[array.length + 1];
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = value;
        return result;
    }

    /**
     * 去掉数组中所有等于value的元素, 返回新数组
     */
    public static long[] removeElement(long[] array, long value) {
        if (array == null) {
            return null;
        }
        int count = 0;
        for (long item : array) {
            if (item != value) {
                count++;
            }
        }
        long[] result = new long[count];
        int i = 0;
        for (long item : array) {
            if (item != value) {
                result[i++] = item;
            }
        }
        return result;
    }

    /**
     * 合并两个数组, 重复的元素只保留一个
     */
    public static long[] merge(long[] first, long[] second) {
        long[] result = new long[0];
        for (long[] array : new long[][]{first, second}) {
            if (array == null) {
                continue;
            }
            for (long item : array) {
                if (!contains(result, item)) {
                    result = addElement(result, item);
                }
            }
        }
        return result;
    }

    public static int[] longToInt(long[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = (int) array[i];
        }
        return result;
    }

    public static long[] intToLong(int[] array) {
        if (array == null) {
            return null;
        }
        long[] result = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}
