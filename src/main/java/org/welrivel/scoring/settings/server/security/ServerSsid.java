/*
 * Holds an SSID as raw bytes and carries it through an Android Parcel. writeToParcel writes the
 * byte count and then the bytes, and ServerSsidCreator reads them back in the same order into a
 * new object's buffer. toString decodes the bytes as UTF-8, replacing bad input, and gives an
 * empty string when there are no bytes or every byte is zero.
 */
package org.welrivel.scoring.settings.server.security;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class ServerSsid implements Parcelable
{
   
   /**
    * Starts with room for 32 bytes and grows as bytes are written; ServerSsidCreator writes into
    * it directly.
    */
   public ByteArrayOutputStream data = new ByteArrayOutputStream(32);
   
   public static final Parcelable.Creator<ServerSsid> CREATOR = new ServerSsidCreator();

   /**
    * Package-private, so only code in this package, such as ServerSsidCreator, can create
    * instances.
    */
   ServerSsid()
   {
      
   }
   
   /**
    * Also returns true for an empty array, because the loop body never runs.
    */
   private boolean isAllZero(final byte[] b){
      
      for(int i = 0; i < b.length; ++i){
         
         if(b[i] != 0){
            return false;
         }
      }
      
      
      return true;
   }

   @Override
   public int describeContents()
   {
      return 0;
   }
   
   @Override
   public String toString(){
      String ret = "";
      
      final int size = data.size();
      final byte[] b = data.toByteArray();
      
      // An empty buffer or one holding only zero bytes, for example eight 0x00 bytes, yields ""
      // instead of a string of NUL characters.
      if(size > 0 && !isAllZero(b)){
         final Charset charset = Charset.forName("UTF-8");
         final CharsetDecoder d = charset.newDecoder();
         CoderResult r;
         
         d.onMalformedInput(CodingErrorAction.REPLACE);
         d.onUnmappableCharacter(CodingErrorAction.REPLACE);
         
         // Output is limited to 32 chars. If more are needed, decode returns an overflow result,
         // which is not an error, so the text is cut at 32 chars.
         final CharBuffer cb = CharBuffer.allocate(32);
         r = d.decode(ByteBuffer.wrap(b), cb, true);

         ((Buffer) cb).flip();
         
         // The flip above limits the buffer to the decoded chars. Because both error kinds use
         // REPLACE, bad bytes become replacement characters rather than an error result.
         ret = r.isError() ? "<unknown ssid>" : cb.toString();
         
      }else{
         ret = "";
      }
      
      return ret;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      final int size = data.size();
      
      // readSsid uses this count to size its array, so the count must be written before the bytes.
      dest.writeInt(size);
      dest.writeByteArray(data.toByteArray());
   }
}
