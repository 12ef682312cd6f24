/*
 * An ArrayList type declared Serializable, adding no members of its own.
 */
package com.sec.android.app.esd.category;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializableList<E> extends ArrayList<E> implements Serializable{

}
