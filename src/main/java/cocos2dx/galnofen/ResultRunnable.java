/*
 * Holds one string, one int and one boolean result behind getters and setters; run does nothing
 * here, so running an instance has no effect unless a subclass overrides it.
 */
package cocos2dx.galnofen;

public class ResultRunnable implements Runnable{
	private String string_result;
	private int int_result;
	private boolean bool_result;
	
	public ResultRunnable() {
		super();
	}

	public String getStringResult() {
		return string_result;
	}

	public void setStringResult(String p_result) {
		this.string_result = p_result;
	}

	public int getIntResult() {
		return int_result;
	}

	public void setIntResult(int p_result) {
		this.int_result = p_result;
	}
	
	public boolean getBoolResult(){
		return this.bool_result;
	}
	
	public void setBoolResult(boolean p_result){
		this.bool_result = p_result;
	}

	@Override
	public void run() {}
}
