package org.welrivel.scoring;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>
 * A {@link Base64OutputStream} will write data to another
 * <tt>OutputStream</tt>, given in the constructor, and encode/decode
 * to/from Base64 notation on the fly.
 * </p>
 * <p>
 * Note: Data written to this stream is effectively buffered. To write out
 * the remaining bytes, use flushBuffer().
 * </p>
 * <p>
 * See {@link Base64} for more information about Base64 encoding/decoding.
 * </p>
 */
public class Base64OutputStream extends FilterOutputStream 
{
	/* ********  P R I V A T E   M E M B E R S  ******** */
    private boolean breakLines;
    private boolean encode;

    private int lineLength;           // block size: 3 bytes when encoding, 4 when decoding
    private byte[] buffer;
    private int bufferLength;
    private int bytesWritten;         // characters written on the current line
    private boolean suspendEncoding;
    private byte[] b4;
    private int options;
	private byte[] decodabet;         // decoding table for the given options
    
    /**
     * Constructs a {@link Base64OutputStream} in either encode or decode mode.
     * <p>Option bits:<pre>
     *   1: encode as data is written (otherwise decode)
     *   8: break lines at 76 characters
     *     (only meaningful when encoding)
     * </pre>
     *
     * @param out the <tt>OutputStream</tt> to which data will be written.
     * @param options Specified options.
     */
    public Base64OutputStream( OutputStream out, int options ) {
        // Encoding reads 3 input bytes per block and writes 4 characters; decoding collects 4
        // characters and writes up to 3 bytes.
        super( out );
        this.breakLines   = (options & 8) != 0;
        this.encode       = (options & 1) != 0;
        this.lineLength   = encode ? 3 : 4;
        this.buffer       = new byte[ lineLength ];
        this.bufferLength = 0;
        this.bytesWritten        = 0;
        this.suspendEncoding = false;
        // When decoding, each complete block's bytes land in b4 and are written from there.
        this.b4           = new byte[4];
        this.options      = options;
        this.decodabet    = Base64.getDecodabet(options);
    } // end constructor
    
    /**
     * Writes out the buffered bytes as a last, padded encoded block.
     * Fails when decoding and an incomplete block is left.
     */
    public void flushBuffer() throws IOException {
    	// With an empty buffer nothing is written, so a second call has no effect. A partial block
    	// is an error only when decoding.
    	if(bufferLength > 0){    			
    		if (encode) {
    			out.write(Base64.encodeBlock(b4,buffer, bufferLength,options));		
    			bufferLength = 0;
    		} else
    			throw new IOException( "Base64 input not properly padded." );
    	}
    }

    /**
     * Calls {@link #flushBuffer()} before calling super.close(), which runs even when the flush
     * fails.
     */
    @Override
	public void close() throws IOException {
        try {
            // flush the last buffered bytes
            flushBuffer();
        } finally {
            // The buffer is flushed first because super.close() also closes the underlying stream.
            super.close();

            // Any write after close fails, since buffer and out are cleared.
            this.buffer = null;
            this.out    = null;
        }
    } // end close
    
    @Override
	public void write(int theByte) throws IOException {
        // Encoding suspended?
    	if(this.suspendEncoding){
            // Suspended bytes bypass the buffer; bytes already buffered stay there until a later
            // block or flush.
            this.out.write( theByte );
            return;
        }
    	
       	// Encode?
        if (encode) {
            buffer[bufferLength++] = (byte)theByte;
            if (bufferLength >= lineLength) {
                out.write( Base64.encodeBlock( b4, buffer, lineLength , this.options ));
                // Each full 3-byte block yields 4 characters, counted toward the current line.
                bytesWritten += 4;

                // 76 is a multiple of 4, so a newline follows exactly every 19 blocks (19 × 4 =
                // 76).
                if (breakLines && bytesWritten >= 76/*MAX_LINE_LENGTH*/) {
                    out.write((byte)'\n');
                    bytesWritten = 0;
                } // end if: end of line
                
                bufferLength = 0;
            } // end if: encoded buffer is full
            
        } // end if: encoding
        
        // Else, Decoding
        else {
        	
			// Meaningful Base64 character?
			if (decodabet[ theByte & 0x7f ] > -5 ) {
				// Table entries above -5 are collected; entries equal to -5 are skipped; anything
				// lower is rejected.
				buffer[bufferLength++] = (byte)theByte;
				if (bufferLength >= lineLength) {                    
					// A complete 4-character block is decoded into b4, and only len bytes are
					// written.
					int len = Base64.decodeBlock(buffer, 0, b4, 0, options);
					out.write( b4, 0, len );
					bufferLength = 0;
				} // end if: enough to output
				
			} // end if: meaningful base64 character
			else if (decodabet[ theByte & 0x7f ] != -5 ) {
				throw new IOException( "Invalid character in Base64 data." );
			} // end else: not white space either
			
		} // end else: decoding
	} // end write


    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var>
     * bytes are written.
     *
     * @param theBytes array from which to read bytes
     * @param off      offset for array
     * @param len      max number of bytes to read into array
     */
    @Override
	public void write( byte[] theBytes, int off, int len) throws IOException {
        // Encoding suspended?
        if( suspendEncoding ) {
            this.out.write( theBytes, off, len );
            return;
        } // end if: supsended
        
        for( int i = 0; i < len; i++ ) {
            // Each byte goes through write(int) so block and line counters stay consistent.
            write( theBytes[ off + i ] );
        } // end for: each byte written
        
    } // end write
	
} // end class
