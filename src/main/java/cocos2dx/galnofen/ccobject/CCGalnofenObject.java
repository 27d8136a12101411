package cocos2dx.galnofen.ccobject;

/**
 * 
 * A Galnofen object that can be represented as a json string.
 * 
 */
public interface CCGalnofenObject 
{
	public String toJsonString();
}
