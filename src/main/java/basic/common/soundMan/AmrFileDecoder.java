/*
 * Decodes an AMR stream frame by frame into raw 16-bit little-endian PCM and writes it to a file.
 * start() records the target directory and name, creates native decoder state, skips the 6-byte
 * header, runs the decode loop on the calling thread and then frees the state. The loop continues
 * while isRunning holds and a full 32-byte frame can be read, producing 160 samples per frame.
 */
package basic.common.soundMan;

import android.media.AudioFormat;
import android.media.AudioTrack;

import basic.common.amr.AmrDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AmrFileDecoder implements Runnable {

	// 采样率
	static final int SAMPLE_RATE = 8000; //8kHz

	// 帧大小
	static final int AMR_FRAME_SIZE = 32; // 32 bytes
	/**
	 * At the 8 kHz sample rate, 160 samples cover 20 ms of audio per frame.
	 */
	static final int PCM_FRAME_SIZE = 160; // 160 shorts, 320 bytes
	
	// 解码器状态
	private long mDecoderState;
	// 播放的缓冲区大小
	int playerBufferSize = 0;
	// 数据缓冲区
	byte[] readBuffer;
	byte[] readBufferWithoutCompress;
	// 文件存储路径
	private String fileDir;
	private String fileName;
	
	// 输入流
	private InputStream mInputStream;
	
	// 是否运行
	volatile boolean isRunning;
	
	private Runnable mDecodeThread;
	public void start(InputStream inputStream, String dir, String conversationID) {
		// Guards against a second start while a decode is still in progress.
		if (isRunning) {
			return;
		}
		
		isRunning = true;
		fileDir = dir;
		fileName = conversationID;
		mDecoderState = AmrDecoder.init();
		
        playerBufferSize = AudioTrack.getMinBufferSize(
        		SAMPLE_RATE, 
        		AudioFormat.CHANNEL_IN_MONO, 
        		AudioFormat.ENCODING_PCM_16BIT);
        
        // Amr 单帧缓冲区及 PCM 缓冲区
        readBuffer = new byte[AMR_FRAME_SIZE];
        readBufferWithoutCompress = new byte[PCM_FRAME_SIZE];
        mInputStream = inputStream;
        
        // 跳过 AMR 文件头
        try {
			// If skipping throws, the error is printed and decoding begins at the current stream
			// position.
			mInputStream.skip(6);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        // run() executes synchronously, so start() blocks until the stream ends or another thread
        // calls stop(); only then is the decoder state released.
        run();
        AmrDecoder.exit(mDecoderState);
        isRunning = false;
	}
	
	/**
	 * Asks the decode loop to finish; start() then releases the native decoder state. Later calls return early.
	 */
	public void stop() {
		if (!isRunning) { return; }
		isRunning = false;
	}

	/**
	 * Loops because read may return fewer bytes than asked; returns false at end of stream, so a
	 * trailing partial frame is dropped.
	 */
	private boolean readFrame(byte[] frame) throws IOException {
		int off = 0;
		while (off < frame.length) {
			int n = mInputStream.read(frame, off, frame.length - off);
			if (n == -1) { return false; }
			off += n;
		}
		return true;
	}

	@Override
	public void run() {
		try {
			int i;
			byte[] decodeOut;
			File file = new File(fileDir + "/" + fileName);
    		File parentFile = new File(fileDir);
    		if(!parentFile.exists()){
    			parentFile.mkdirs();
    		}
			// Creates the file, or overwrites it if it already exists.
			FileOutputStream fos = new FileOutputStream(file);
	        while (isRunning&& readFrame(readBuffer)) {
	        	// Amr源帧 - - > PCM帧
	        	decodeOut=readBuffer.clone();
	        	short[] buffer = new short[PCM_FRAME_SIZE];
	    		AmrDecoder.decode(mDecoderState, decodeOut, buffer);
	            int bufferReadResult = PCM_FRAME_SIZE;
	            
	            // PCM帧按小端字节序转为字节
	            byte[] data = new byte[bufferReadResult * 2];
	            // Even indexes take the low byte and odd indexes the high byte, so sample 0x1234
	            // becomes 0x34 then 0x12.
	            for (i = 0; i < data.length; i++) {
	            	if ( i%2 == 0)
	            	{
	            		
	            		data[i] = (byte)(buffer[i/2] & 0xFF);
	            	}
	            	else
	            	{
	            		data[i] = (byte)(buffer[i/2]>>8 & 0xFF);
	            	}
						
				}
	            
	            
	            fos.write(data, 0, bufferReadResult * 2);
	  		
	        }
			fos.close();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
}
