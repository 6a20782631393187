/*
 * Mutable holder passed as the last argument of the native operations, carrying an error code and
 * description, output bytes, a certificate, a hash algorithm, a context handle and an output
 * length. isSuccess accepts only error code 0. Equality and hashing look only at errorCode and the
 * contents of resultData.
 */
package cn.com.talvevo.platform.pki;

import java.util.Arrays;

public class HandleResult {
	/**
	 * 成功与失败的错误码
	 */
	public long    errorCode;
	/**
	 * 成功与失败的错误提示
	 */
	public byte[]  errorDescription;
	/**
	 * 非对称加密中输出的加解密结果
	 */
	public byte[]  resultData; 
	/**
	 * 非对称加解密或p7系列函数中输出的证书
	 */
	public byte[]  cert;
	/**
	 * 杂凑算法
	 */
	public byte[]  hashAlg;
	/**
	 * 上下文流程中的用句柄
	 */
	public long    handle;
	/**
	 * 对称加解密时输出数据的长度
	 */
	public long    dataLength;

	public HandleResult() {

	}

	public HandleResult(long errorCode, byte[] resultData) {
		super();
		this.errorCode  = errorCode;
		this.resultData = resultData;
	}
	
	public HandleResult( long errorCode, byte[] resultData, byte[] erroDescription, byte[] cert, 
			byte[] hashAlg, byte[] encryptedData) {
		// The encryptedData argument is not assigned to any field, and handle and dataLength keep
		// their default of 0 here.
		super();
		this.errorCode        = errorCode;
		this.errorDescription = erroDescription;
		this.resultData       = resultData;
		this.cert             = cert;
		this.hashAlg          = hashAlg;
		
	}


	/*
	 * 重置HandleResult以方便复用
	 */
	public void reSet(){
		// Clears the four output arrays and sets the three long fields to -1, so a reused instance
		// stops reporting success until its error code is written again; tstInfoTime, tsaHashData
		// and tsaTimeData keep their values.
		resultData = null;
		errorDescription = null;
		cert = null;
		hashAlg = null;
		
		errorCode = -1;
		handle = -1;
		dataLength = -1;
	}

	public byte[] getHashAlg() {
		return hashAlg;
	}

	public byte[] getResultData() {
		return resultData;
	}

	public String hexErrorCode() {
		return Long.toHexString(errorCode);
	}

	public boolean isSuccess() {
		// Any nonzero code counts as failure, including the -1 left by reSet.
		if (errorCode==0) {
			return true;
		} else {
			return false;
		}
	}

	public void setResultData(byte[] resultData) {
		this.resultData = resultData;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit code into 32 bits by XORing its high and low halves, matching equals,
		// which compares only errorCode and resultData contents.
		result = prime * result + (int) (errorCode ^ (errorCode >>> 32));
		result = prime * result + Arrays.hashCode(resultData);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HandleResult other = (HandleResult) obj;
		if (errorCode != other.errorCode) {
			return false;
		}
		if (!Arrays.equals(resultData, other.resultData)) {
			return false;
		}
		return true;
	}

	/**
	 * These byte outputs are left out of reSet, equals and hashCode.
	 */
	public byte[] tstInfoTime;
	
	public byte[] tsaHashData;
	
	public byte[] tsaTimeData;
}
