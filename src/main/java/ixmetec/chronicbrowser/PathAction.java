/*
 * Describes one recorded path step: its type and up to three coordinate pairs.
 */
package ixmetec.chronicbrowser;

public interface PathAction {
	 /**
	  * Interface fields are implicitly public static final, so iId is the constant 0 for every
	  * implementer.
	  */
	 int iId = 0;
	PathActionType getType();
	float getX();
	float getY();
	
	float getX2();
	float getY2();
	
	float getX3();
	float getY3();
	
	 public static enum PathActionType {LINE_TO, MOVE_TO,QUAD_TO,CLOSE,CUBE_TO};

}
