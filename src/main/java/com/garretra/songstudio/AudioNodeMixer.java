/*
 * Mixes up to two input buses into one output buffer. On each render, every connected bus is
 * pulled from its input node and/or render callback into its own row of inputDatas. The volumes of
 * enabled buses are packed into a parallel array, and the native doMix combines the rows into the
 * caller's buffer. The result is then passed on through the base render. Native mixer state is
 * created by initMix at construction and on every format change, and released by destroyMix in
 * finalize. An optional dump writes the first two input rows and the mixed output to files.
 */
package com.garretra.songstudio;

import java.io.RandomAccessFile;

public class AudioNodeMixer extends AudioNode 
{
	/**
	 * Per-bus sources, volumes and disable flags are indexed by bus number and hold two entries
	 * each, so bus indices given to the setters must be 0 or 1 and the count from
	 * setInputBusNumber at most 2.
	 */
	AudioNode.RenderCallback[] callbacks = new RenderCallback[2];
	AudioNode[] mInputNodes = new AudioNode[2];
	int buses = 2;
	float[] volumes = {1.0f,1.0f};
	boolean[] disabled = {false,false};
	

    private static final String TAG = "AudioNodeMixer";

	private String name = "";
    private boolean mDumpPcm = false;

    public void setPcmDump(boolean enabled){
        mDumpPcm = enabled;
    }

	public void setName(String name){
		this.name = name;
	}

    public RandomAccessFile mixSongPcm = null; //save songPcm data before mixing
    public RandomAccessFile mixMicPcm = null; //save micPcm data before mixing
    public RandomAccessFile mixMixPcm = null; //save mixPcm data after mixing

    /**
     * Each file is opened only when its field is null, so repeated calls from render reuse the
     * open files. An open error is swallowed and leaves the field null, and writeToPCMFile then
     * fails inside its own try, so that data is silently dropped.
     */
    public void initPCMFile(){
        try {
            if(mixSongPcm == null) {
                mixSongPcm = new RandomAccessFile("/sdcard/mix_song_pcm", "rw");
                mixSongPcm.getChannel().position(0);
            }
            if(mixMicPcm == null) {
                mixMicPcm = new RandomAccessFile("/sdcard/mix_mic_pcm", "rw");
                mixMicPcm.getChannel().position(0);
            }
            if(mixMixPcm == null) {
                mixMixPcm = new RandomAccessFile("/sdcard/mix_mix_pcm", "rw");
                mixMixPcm.getChannel().position(0);
            }
        }catch (Exception e){
        }
    }


    public void closePCMFile(){
        try {
            if(mixSongPcm!=null)
                mixSongPcm.close();
            if(mixMicPcm!=null)
                mixMicPcm.close();
            if(mixMixPcm!=null)
                mixMixPcm.close();
        }catch (Exception e){

        }
    }

    public void writeToPCMFile(RandomAccessFile file, byte[] buffer, int length){
        try {
            file.write(buffer, 0, length);
        } catch (Exception e) {
        }
    }

	public AudioNodeMixer()
	{
		super();
		setType(AudioNodeType.AudioNodeType_Mixer);
		// The no-argument constructor initialises the native mixer with whatever
		// m_streamDescription the base already holds.
		initMix(m_streamDescription);
	}
	
	public AudioNodeMixer(StreamDescription sd)
	{
		super();
		setType(AudioNodeType.AudioNodeType_Mixer);
		setOutputStreamFormat(sd);
		initMix(sd);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// Native state is released before the base finalizer runs, and the dump files are closed
		// last.
		destroyMix();
		super.finalize();

		closePCMFile();
	}

	@Override
	public int render(byte[] data, int size) 
	{
		// This local count holds the buses that are enabled and have a node or callback. It, not
		// this.buses, is the input count handed to doMix.
		int buses = this.buses;
		
		for(int i = 0; i < this.buses; i++){
			if(disabled[i] || (this.mInputNodes[i] == null && this.callbacks[i] == null)){
				buses--;
			}
		}
		
		int rendedSize = size;
		
		// index is the next free row in inputDatas and volumeCopys. Only enabled buses advance it,
		// so a disabled but connected bus still renders into the row that the next enabled bus
		// then overwrites.
		int index = 0;
		float[] volumeCopys = new float[this.buses];
		
		for(int i = 0; i < this.buses; i++){
			if(this.mInputNodes[i] != null || this.callbacks[i] != null){
				
				if( this. mInputNodes[i] != null)
					rendedSize = this.mInputNodes[i].render(inputDatas[index], size);
				// The callback receives rendedSize, which is the node's result on this bus or,
				// when the bus has no node, the value left by the previous bus.
				if( this.callbacks[i] != null)
					rendedSize = this.callbacks[i].renderCallback(i, inputDatas[index], rendedSize);
				
				// A short render stops the loop, so later buses are not pulled and rendedSize
				// becomes the mix length. Example: size 1024, bus 0 returns 1024 and bus 1 returns
				// 600, so both volumes are kept and 600 frames are mixed.
				if(rendedSize < size){
					if(!disabled[i])
						volumeCopys[index] = this.volumes[i];
					break;
				}
				else{
					if(!disabled[i]){
						volumeCopys[index] = this.volumes[i];
						index++;
					}
				}
			}
		}

        if(mDumpPcm) {
            initPCMFile();
            // Frame counts times the sample size give byte lengths. Rows 0 and 1 are dumped as
            // song and mic input before mixing.
            writeToPCMFile(mixSongPcm, inputDatas[0], rendedSize * m_streamDescription.getSampleSize());
            writeToPCMFile(mixMicPcm, inputDatas[1], rendedSize * m_streamDescription.getSampleSize());
        }
		
		doMix(data, buses,inputDatas,rendedSize,m_streamDescription,volumeCopys);

        if(mDumpPcm)
            writeToPCMFile(mixMixPcm, data, rendedSize * m_streamDescription.getSampleSize());

		// The mixed buffer and the final frame count go to the base render, whose return value
		// becomes this node's result.
		return super.render(data, rendedSize);
	}

	@Override
	public void setInputBusNumber(int number) 
	{
		this.buses = number;
	}
	
	public void disableBus(int index, boolean disable)
	{
		disabled[index] = disable;
	}
	
	@Override
	public void setRenderCallback(int index, RenderCallback callback) 
	{
		this.callbacks[index] = callback;
	}
	
	@Override
	public void setInputNode(int index, AudioNode node) 
	{
		this.mInputNodes[index] = node;
	}
	
	@Override
	public void setInputVolume(int index, float volume)
	{
		this.volumes[index] = volume;
	}
	
	@Override
	public void setOutputStreamFormat(StreamDescription sd) 
	{
		super.setOutputStreamFormat(sd);
		// The native mixer is re-initialised for each new output format.
		initMix(sd);
	}
	
    /**
     * Field initialisers run in textual order, so buses is already 2 here and two 32768-byte rows
     * are made. A bus render of size frames must fit in one row.
     */
    byte[][] inputDatas = new byte[buses][32768];
	
    native private void initMix(StreamDescription sd);
    
    native private void destroyMix();
    
    native private void doMix(byte[] outBuffer, int buses, byte[][] inputBuffers, int bufSize, StreamDescription sd,float[] volumes);


}
