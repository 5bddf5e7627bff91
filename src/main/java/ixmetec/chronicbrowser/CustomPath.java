package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Map geometry as a list of path actions. The actions are what is stored; androidpath (an
 * android.graphics.Path) is rebuilt from them by ChronicaBuffer.convertToAndroidPath after loading.
 */
public class CustomPath implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<PathAction> actions = new ArrayList<PathAction>();
	public transient Object androidpath;
}
