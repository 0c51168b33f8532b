/*
 * In-memory byte stream that either wraps a caller's array for reading or owns a writable array
 * that grows in whole pages. transfer moves count bytes at the current position, grows the array
 * when a write runs past its end, and advances position. Each instance is set up once by one of
 * the init overloads; later init calls are ignored.
 */
package com.garvetor.base;

import java.io.IOException;

public class MtpMemoryStream extends MtpByteStream {

    // region - 字段
    private static final int MEMORY_STREAM_MEMPAGESIZE = 0x800;// 2k = 2048

    protected int     pageSize = 0;
    protected boolean initialized = false;
    //endregion

    //region - 方法
    public MtpMemoryStream(){
        super();
        initialized = false;
    }

    /**
     * Only a read-only request wraps buf here; with readonly false the arguments are ignored and
     * the stream stays uninitialized until an init call.
     */
    public MtpMemoryStream(byte[] buf, int offset, int size, boolean readonly){
        super();
        initialized = false;

        if (readonly == false)
            return;
        init(buf, offset, size, readonly);
    }

    public void init(){
        init(MEMORY_STREAM_MEMPAGESIZE, false);
    }

    public void init(int pageSize, boolean readonly){
        if (initialized)
            return;

        this.pageSize = pageSize;
        this.readOnly = readonly;
        this.initialized = true;
        // A writable stream starts with one page; for a read-only stream grow returns false and no
        // array is made.
        grow(1);
    }

    @Override
    public void init(byte[] buf, int offset, int size, boolean readonly) {
        if ((initialized) || (buf == null) || (size <= 0))
            return;

        this.initialized = true;
        this.buffer = buf;
        this.offset = offset;
        this.position = 0;
        this.size = size;
        this.readOnly = readonly;
        // A wrapped read-only array never grows, so its page size is 0.
        this.pageSize = readonly ? 0 : MEMORY_STREAM_MEMPAGESIZE;
    }

    @Override
    protected void checkRange(int position, int size) throws IOException {
        // Only read-only streams are bounds-checked; writable ones grow instead.
        if (this.readOnly == false)
            return;

        if ((position < 0) || (position+size > this.size))
            throw new IOException(this.readOnly ? "ERROR_READ_BUF" : "ERROR_WRITE_BUF");
    }

    @Override
    protected void transfer(int offset, int count, byte[] buffer, int size) {
        // offset is relative to the current position and becomes absolute here.
        offset += this.position;
        try{
            checkRange(offset, count);
        }
        catch (IOException e){
            // An out-of-range read moves no bytes and leaves position unchanged.
            return;
        }

        if (this.isStoring()) {
            int capacity = offset + count;
            if (capacity > this.size) {
                // One spare page is added before dividing: with page 2048, position 2000 and count
                // 100, capacity 2100 becomes 4148, so grow(2) gives 4096 bytes.
                capacity += this.pageSize;
                this.grow((capacity/this.pageSize));
            }
        }

        position = offset + count;

        // A null buffer only skips count bytes.
        if (buffer == null)
            return;

        // The size parameter is the start index in the caller's array.
        if (this.readOnly)
            System.arraycopy(this.buffer, this.offset+offset, buffer, size, count);
        else if (this.buffer != null)
            System.arraycopy(buffer, size, this.buffer, this.offset+offset, count);
    }

    protected boolean grow(int pageCount){
        if (this.readOnly)
            return false;

        // Only the first position bytes are kept, and offset resets to 0 because the copy starts
        // at index 0.
        byte[] p = new byte[pageCount * this.pageSize];
        if (this.buffer != null)
            System.arraycopy(this.buffer, this.offset, p, 0, this.position);

        this.offset = 0;
        this.size = pageCount * this.pageSize;
        this.buffer = p;
        return true;
    }
    //endregion
}
