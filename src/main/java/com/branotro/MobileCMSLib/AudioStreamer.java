/*
 * Plays 16-bit mono PCM at 8000 Hz through an AudioTrack in streaming mode. The track is built in
 * the constructor, and start() builds it again whenever it is null, so a start() after stop()
 * works. Samples are written only after start() has set mIsRunning, so feedPackets calls made
 * before start() drop their data. A failed create, play or write leaves mTrack null and mIsRunning
 * false.
 */
package com.branotro.MobileCMSLib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioStreamer {
  private AudioTrack  mTrack;
  private boolean     mIsRunning;
  
  public AudioStreamer()
  {
    mTrack =null;
    mIsRunning = false;
    try {
      int bufferSize  = AudioTrack.getMinBufferSize( 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT ); 
      // The buffer is ten times the minimum the platform reports for these settings. If
      // getMinBufferSize returns a negative error code, the product stays negative, the AudioTrack
      // constructor throws, and the catch below leaves mTrack null.
      bufferSize *= 10;
      mTrack = new AudioTrack( AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM );
      Log.e("NDKIM", "====================================AUDIO CREATE" );
    }
    catch( Exception e ) {
        Log.e( "NDKIM", "AUDIO TRACK CREATE ERROR");
        mTrack = null;
    }
  }
  
  public void feedPackets( short [] data)
  {
    if( mTrack == null || mIsRunning == false ) return;
    
    try {
      mTrack.write( data, 0, data.length );
      mTrack.setStereoVolume(1.0f, 1.0f);
    }
    catch( Exception e ) {
      Log.e( "NDKIM", "=================================AUDIO TRACK write ERROR");
      // After a write failure, each later call returns at the guard above until start() builds a
      // fresh track.
      mTrack = null;
      mIsRunning = false;
    }
  }
  
  public boolean isRunning() { return mIsRunning; }
  
  public void setMute( boolean  mute ) {
  }
  
  public void start()
  {
    if( mTrack == null ) {
      try {
        int bufferSize  = AudioTrack.getMinBufferSize( 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT ); 
        bufferSize *= 10;
        mTrack = new AudioTrack( AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM );
        Log.e("NDKIM", "====================================AUDIO CREATE" );
      }
      catch( Exception e ) {
        Log.e( "NDKIM", "AUDIO TRACK CREATE ERROR");
        mTrack = null;
      }
    }

    if( mTrack != null ) {
      try {
        // flush drops any samples still queued from before, so playback begins with the next
        // packet written.
        mTrack.flush();
        mTrack.play();
        mIsRunning = true;
        Log.e("NDKIM", "================================AUDIO START" );
      }
      catch( Exception e ) {
        Log.e( "NDKIM", "AUDIO TRACK PLAYBACK ERROR");
        mTrack.release();
        mTrack = null;
        mIsRunning = false;
      }
    }
  }
  
  public void stop()
  {
    if( mTrack == null ) return;
    
    mIsRunning = false;
    mTrack.release();
    mTrack = null;
    Log.e("NDKIM", "=======================================AUDIO STOP" );
  }
}
