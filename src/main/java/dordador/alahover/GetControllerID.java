package dordador.alahover;

public class GetControllerID {

	/**解密数据，得到ID*/
	public String GetCardId(byte[] pData){

		// placeholder key bytes
		byte p[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,};
		String strID = "";
		// Input shorter than 40 bytes returns an empty string, leaving the array unchanged.
		if(pData.length >= 40){
			// decoded bytes are written back into the front of the input array
			for(int i=0; i<20; i++){
				// Reads at i*2 and i*2+1 never reach a slot already overwritten.
				pData[i] = (byte) (pData[i*2] - p[i] - i - (pData[i*2+1] - 3));
			}
			strID = new String(pData);
			if(strID.length() >= 13){
				strID = strID.substring(0, 13);
			}
		}
		return strID;
	}
}
