package ixmetec.chronicbrowser.worldmap;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ixmetec.chronicbrowser.helpers.FloatPoint;

/**
 * A point in map units (see helpers.ConvertCoords). Serializable as a field of Event; x and y are
 * written here because FloatPoint itself is not serializable.
 */
public class MapPoint extends FloatPoint implements Serializable {
    private static final long serialVersionUID = 1L;

    public MapPoint() {
        super();
    }

    public MapPoint(float x, float y) {
        super(x, y);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(getX());
        out.writeFloat(getY());
    }

    private void readObject(ObjectInputStream in) throws IOException {
        set(in.readFloat(), in.readFloat());
    }
}
