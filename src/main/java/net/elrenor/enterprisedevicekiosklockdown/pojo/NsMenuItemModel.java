/*
 * Describes one menu row by int title and color values, an id and a header flag, all public fields
 * set through one of two constructors.
 */
package net.elrenor.enterprisedevicekiosklockdown.pojo;

import java.io.Serializable;

public class NsMenuItemModel implements Serializable{
    public int _id;

    public int title, colorSquare;

    public boolean isHeader = false;

    /**
     * Delegates to the four-argument constructor with isHeader false, so items built this way are
     * never headers.
     */
    public NsMenuItemModel(int title, int colorSquare,int _id) {

        this(title, colorSquare, false,_id);

    }

    /**
     * Stores all four values as given; title and colorSquare are ints, not text.
     */
    public NsMenuItemModel(int title, int colorSquare, boolean isHeader,int _id) {

        this.title = title;

        this.colorSquare = colorSquare;

        this.isHeader = isHeader;
        this._id=_id;

    }

}
