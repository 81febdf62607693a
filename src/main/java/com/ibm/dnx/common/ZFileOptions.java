/*
 * Holds data set attributes as nullable boxed values, where null means not set. ZFileClass fills
 * most of them from an opened ZFile, or a caller fills them and hands the object in to build an
 * output open mode; toString lists only the fields that are set, in a fixed order.
 */
package com.ibm.dnx.common;

/**
 * This class contains options that can be set when accessing z/OS native files/record/streams. 
 * The following options are supported: 
 * <ul>
 * 	<li>Blocksize
 * 	<li>Device
 * 	<li>Dsorg
 * 	<li>Filename
 * 	<li>Modeflags
 * 	<li>OpenMode
 * 	<li>Options
 * 	<li>Pos
 * 	<li>RecFm
 * 	<li>RecFmBits
 * 	<li>VsamKeyLength
 * 	<li>VsamType
 *	<li>LRecL
 *	<li>Data Set length
 * </ul>
 * 
 *
 */
public class ZFileOptions {

	

    /**
     * Used by getOptionString both as blksize and as the unit of the space request.
     */
    protected Integer blockSize;
    protected Integer device;
    protected Integer dsorg;
    protected String fileName;
    protected String options;
    /**
     * Stored and returned as the same array reference, not a copy; loadOptions fills it only for a
     * read-only open without noseek.
     */
    protected byte[] pos;
    /**
     * Appended to the output mode as recfm by getOptionString.
     */
    protected String recFm;
    protected Integer recFmBits;
    protected Integer vsamKeyLength;
    /**
     * Filled from ZFile's getVsamRBA in loadOptions.
     */
    protected Long vsamKeyRBA;
    protected Integer vsamType;
    /**
     * getOptionString only checks this for null; any value adds type=record to the output mode.
     */
    protected Integer openMode;
    /**
     * loadOptions compares this with MODE_FLAG_READ by plain equality; any other value skips
     * loading the position.
     */
    protected Integer modeFlags;
    /**
     * With length and blockSize it decides the space clause in getOptionString, where records are
     * counted as length divided by lrecl less 4.
     */
    protected Integer lRecl;
    /**
     * Never read by loadOptions; only a caller sets it, and getOptionString uses it to size
     * primary space.
     */
    protected Long length;

	
	public Integer getBlockSize() {
		return blockSize;
	}

	
	public void setBlockSize(Integer blockSize) {
		this.blockSize = blockSize;
	}

	
	public Integer getDevice() {
		return this.device;
	}

	
	public void setDevice(Integer device) {
		this.device = device;
	}

	
	public Integer getDsorg() {
		return this.dsorg;
	}

	
	public void setDsorg(Integer dsorg) {
		this.dsorg = dsorg;
	}

	
	public String getFileName() {
		return this.fileName;
	}

	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	
	/**
	 * One of:
	 * <ul>
	 *   <li/> {@link com.ibm.jzos.ZFileConstants#MODE_FLAG_READ}
	 *   <li/> {@link com.ibm.jzos.ZFileConstants#MODE_FLAG_WRITE}
	 *   <li/> {@link com.ibm.jzos.ZFileConstants#MODE_FLAG_APPEND}
	 *   <li/> {@link com.ibm.jzos.ZFileConstants#MODE_FLAG_UPDATE}
	 * </ul>
	 * 
	 */
	public Integer getModeFlags() {
		return this.modeFlags;
	}

	
	public void setModeFlags(Integer modeFlags) {
		this.modeFlags = modeFlags;
	}

	
	/**
	 * One of:
	 * <ul>
	 *   <li/> {@link com.ibm.jzos.ZFileConstants#OPEN_MODE_TEXT}
	 *   <li/> {@link com.ibm.jzos.ZFileConstants#OPEN_MODE_BINARY}
	 *   <li/> {@link com.ibm.jzos.ZFileConstants#OPEN_MODE_RECORD}
	 * </ul>
	 * 
	 */
	public Integer getOpenMode() {
		return this.openMode;
	}

	
	public void setOpenMode(Integer openMode) {
		this.openMode = openMode;
	}

	
	public String getOptions() {
		return this.options;
	}

	
	public void setOptions(String options) {
		this.options = options;
	}

	
	public byte[] getPos() {
		return this.pos;
	}

	
	public void setPos(byte[] pos) {
		this.pos = pos;
	}

	
	public String getRecFm() {
		return this.recFm;
	}

	
	public void setRecFm(String recFm) {
		this.recFm = recFm;
	}

	
	public Integer getRecFmBits() {
		return this.recFmBits;
	}

	
	public void setRecFmBits(Integer recFmBits) {
		this.recFmBits = recFmBits;
	}

	
	/**
	 * VSAM Key Length
	 */
	public Integer getVsamKeyLength() {
		return this.vsamKeyLength;
	}

	
	public void setVsamKeyLength(Integer vsamKeyLength) {
		this.vsamKeyLength = vsamKeyLength;
	}

	
	/**
	 * VSAM RBA.
	 */
	public Long getVsamKeyRBA() {
		return this.vsamKeyRBA;
	}

	
	public void setVsamKeyRBA(Long vsamKeyRBA) {
		this.vsamKeyRBA = vsamKeyRBA;
	}

	
	public Integer getVsamType() {
		return this.vsamType;
	}

	
	public void setVsamType(Integer vsamType) {
		this.vsamType = vsamType;
	}

	
	/**
	 * Logical Record Length Value. 
	 */
	public Integer getLRecl() {
		return this.lRecl;
	}

	
	public void setLRecl(Integer lrecl) {
		this.lRecl = lrecl;
	}	
	
	
	/**
	 * Data set length.
	 */
	public Long getLength() {
		return this.length;
	}
	
	
	public void setLength(Long length) {
		this.length = length;
	}
	
	
	/**
	 * Returns a string representation of this object; it is
	 * merely a convenience to output the zFile options
	 * in a readable format.
	 */
	@Override
	public String toString() {
		// Each set field adds one "Name:[value]" line ending in a newline; with only blockSize
		// 8400 and recFm FB set the result is "Blocksize:[8400]\nRecFm:[FB]\n", and with nothing
		// set it is empty.
		StringBuilder sb = new StringBuilder();
		if (this.blockSize != null) {
                    sb.append("Blocksize:[").append(this.blockSize).append("]\n");
                }
		if (this.device != null) {
                    sb.append("Device:[").append(this.device).append("]\n");
                }
		if (this.dsorg != null) {
                    sb.append("Dsorg:[").append(this.dsorg).append("]\n");
                }
		if (this.fileName != null) {
                    sb.append("Filename:[").append(this.fileName).append("]\n");
                }
		if (this.modeFlags != null) {
                    sb.append("Modeflags:[").append(this.modeFlags).append("]\n");
                }
		if (this.openMode != null) {
                    sb.append("Openmode:[").append(this.openMode).append("]\n");
                }
		if (this.options != null) {
                    sb.append("Options:[").append(this.options).append("]\n");
                }
		// Each byte gets its own line with its index, printed as a signed decimal: {5, -3} gives
		// "Pos:[0][5]\nPos:[1][-3]\n"; an empty array adds nothing.
		if (this.pos != null && pos.length > 0) {
                    for (int i = 0; i < pos.length; i++) {
                        sb.append("Pos:[").append(i).append("][").append(this.pos[i]).append("]\n");
                    }
                }
		if (this.recFm != null) {
                    sb.append("RecFm:[").append(this.recFm).append("]\n");
                }
		if (this.recFmBits != null) {
                    sb.append("RecFmBits:[").append(this.recFmBits).append("]\n");
                }
		if (this.vsamKeyLength != null) {
                    sb.append("VsamKeyLength:[").append(this.vsamKeyLength).append("]\n");
                }
		if (this.vsamKeyRBA != null) {
                    sb.append("VsamKeyRBA:[").append(this.vsamKeyRBA).append("]\n");
                }
		if (this.vsamType != null) {
                    sb.append("VsamType:[").append(this.vsamType).append("]\n");
                }
		if (this.lRecl != null) {
                    sb.append("LrecL:[").append(this.lRecl).append("]\n");
                }
		if (this.length != null) {
                    sb.append("Data set length:[").append(this.length).append("]\n");
                }
		
		return sb.toString();
	}
}
