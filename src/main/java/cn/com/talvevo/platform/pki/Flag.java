/*
 * Packs up to four boolean switches into the low bits of an int and adds a type value shifted left
 * by four, which toFlag returns.
 */
package cn.com.talvevo.platform.pki;

public class Flag{
	
	private boolean[] flags;
	private int fidoType = 0;

	public Flag(boolean isFido){
			if(isFido){
				flags = new boolean[4];
				flags[3] = isFido;
			}else{
				flags = new boolean[3];
			}
	}
	
	public Flag(boolean isattch,boolean isbase64){
		if(isattch && (!isbase64)){
			flags = new boolean[4];
			flags[3] = isattch;
		}else{
			flags = new boolean[3];
		}
	}
	
	public void setBase64(boolean base64) {
		flags[1] = base64;
	}

	public void setDetach(boolean detach) {
		flags[0] = detach;
	}

	public void setFidoType(int fidoType) {
		this.fidoType = fidoType;
	}

	public void setSM2(boolean sm2) {
		flags[2] = sm2;
	}

	/**
	 * Bit i is set for each true flags[i]; for example, detach and SM2 with fidoType 2 give 1 + 4
	 * + (2 << 4) = 37, and a fourth slot, when present, adds 8.
	 */
	public int toFlag() {
		int flag = 0;
		for (int i = 0; i < this.flags.length; i++) {
			if (this.flags[i])
				flag += (int) Math.pow(2, i);
		}
		return flag + (fidoType << 4);
	}
}
