/*
 * Rebuilds ServerSsid objects from a Parcel in the layout that writeToParcel uses: an int byte
 * count, then the byte array, which is copied into the new object's buffer.
 */
package org.welrivel.scoring.settings.server.security;

import android.os.Parcel;
import android.os.Parcelable;

class ServerSsidCreator implements Parcelable.Creator<ServerSsid>
{
   @Override
   public ServerSsid createFromParcel(Parcel in)
   {
      return readSsid(in);
   }

   public ServerSsid readSsid(Parcel in){
      
      final ServerSsid ssid = new ServerSsid();
      final int size = in.readInt();
      // A negative count from the parcel throws here.
      final byte[] b = new byte[size];
      
      in.readByteArray(b);
      
      ssid.data.write(b, 0, size);
      
      return ssid;
   }
   
   @Override
   public ServerSsid[] newArray(int size) {
       return newSsidArray(size);
   }
   
   public ServerSsid[] newSsidArray(int size){
      return new ServerSsid[size];
   }
}
