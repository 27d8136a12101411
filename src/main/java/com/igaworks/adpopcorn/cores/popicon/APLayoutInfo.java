package com.igaworks.adpopcorn.cores.popicon;

import android.widget.LinearLayout;

/** popicon Layout position about Class.
 *  
 */

public class APLayoutInfo {
	
	/**
	 * Minus one marks a value that was never set; callers can compare against it before using any
	 * coordinate, type or resource id.
	 */
	private final int INITVALUE = -1; 
	private int layoutResourceId = INITVALUE;
	private int adPOPcornPositionX = INITVALUE;;
	private int adPOPcornPositionY = INITVALUE;;
	private int layoutType = INITVALUE;;
	
	/** popicon layout 생성자
	 * 
	 */
	public APLayoutInfo(){
		adPOPcornPositionY = INITVALUE;
		layoutType = INITVALUE;
	}
	
	/** popicon x좌표
	 * 
	 * @return x좌표 getter
	 */
	public int getAdPOPcornPositionX() {
		return adPOPcornPositionX;
	}

	/** popicon y좌표
	 * 
	 * @return y좌표 getter
	 */
	public int getAdPOPcornPositionY() {
		return adPOPcornPositionY;
	}
	

	/** popicon에 적용된 Layout의 ID값
	 * 
	 * - popicon에서 사용자가 custom 한 xml View ID값을 가져올때 사용하시면 됩니다.
	 * 
	 * @return 사용자가 custom한 xml의 ID값
	 */
	public int getLayoutResourceId() {
		return layoutResourceId;
	}

	/** xml로 작성된 레이아웃의 종류를 나타냅니다.
	 * 
	 * @return 레이아웃의 종류
	 */
	public int getLayoutType() {
		return layoutType;
	}

	/** popicon에 위치 좌표값 지정(X좌표)
	 * 
	 * @param adPOPcornPositionX adPOPcorn에 대한 x좌표 지정
	 */
	public void setAdPOPcornPositionX(int adPOPcornPositionX) {
		this.adPOPcornPositionX = adPOPcornPositionX;
	}

	/** popicon에 위치 좌표값 지정(Y좌표)
	 * 
	 * @param adPOPcornPositionY adPOPcorn에 대한 y좌표 지정
	 */
	public void setAdPOPcornPositionY(int adPOPcornPositionY) {
		this.adPOPcornPositionY = adPOPcornPositionY;
	}

	/** 사용자가 custom한 xml의 ID값 지정
	 * 
	 * @param layoutResourceId 사용자가 custom 한 xml에 대한 ID값 setter
	 */
	public void setLayoutResourceId(int layoutResourceId) {
		this.layoutResourceId = layoutResourceId;
	}

	/** xml로 작성된 레이아웃의 종류 setter
	 * 
	 * @param layoutType 레이아웃의 종류
	 */
	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

	/** popicon Layout 위치 지정
	 * 
	 *  - popicon Layout 위치를 지정합니다.
	 *  - (좌,상,우,하)순서대로 설정되며, 좌표를 설정하는것이 아닌 여백을 주는 것입니다.
	 *
	 * @param left 왼쪽 여백
	 * @param top 위쪽 여백
	 * @param right 오른쪽 여백
	 * @param bottom 아래쪽 여백
	 * @return LinearLayout에 적용되는 LayoutParams
	 */
	public LinearLayout.LayoutParams setPopicornPosition(int left, int top, int right, int bottom){
		
		// WRAP_CONTENT keeps the icon at its own size; the four values are margins, e.g. left 10
		// places it 10 pixels from the parent's left edge.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		param.setMargins(left, top, right, bottom);

		return param;
	}
}
