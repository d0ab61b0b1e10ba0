/*
 * Abstract base for parsed scan payloads. Subclasses supply their own debug text through a
 * Context-taking method. When Trace.DEBUG_MODE is on, toString here builds a reflective dump of
 * the subclass's fields. The class is Serializable, so instances can be passed as whole objects.
 */
package com.zalsarel.lib.core.scan.protocal;

import android.content.Context;

import com.zalsarel.lib.core.utils.Trace;

import java.io.Serializable;
import java.lang.reflect.Field;

abstract public class DTOManafactureBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
    /**
     * Each subclass builds its own readable text. V2 passes the Context on to FlagTranslator,
     * while V1 does not use it.
     */
    abstract public String getDebugDisplayedString(Context context);
    
    @Override
    public String toString() {
    	// Outside debug mode no reflection is done, and the default Object identity string is
    	// returned.
    	if (!Trace.DEBUG_MODE) {
    		return super.toString();
    	}
    	StringBuilder s = new StringBuilder();
    	s.append("Parsed scanned manufacture info => ");
    	try {
            // getDeclaredFields returns only the fields declared by the runtime subclass, so
            // inherited fields are not listed. setAccessible lets private fields be read.
            Field[] fs = getClass().getDeclaredFields();
            Field f = null;
            for (int i = 0; i < fs.length; i++) {
                f = fs[i];
                boolean accessFlag = f.isAccessible();
                f.setAccessible(true);
                // The static serialVersionUID is left out of the output.
                if ("serialVersionUID".equalsIgnoreCase(f.getName())) {
                	continue;
                }
                // A null value matches none of the instanceof checks below, so null strings and
                // fields of other types (long, char, short, other objects) add no line. Each
                // matched field adds a line such as "\n + weight:6550.0".
                Object obj = f.get(this);
                if (obj instanceof Integer) {
                	obj = f.getInt(this);
                	s.append("\n + " + f.getName() + ":");
                	s.append(obj);
                }
                if (obj instanceof Double) {
                	obj = f.getDouble(this);
                	s.append("\n + " + f.getName() + ":");
                	s.append(Double.toString((Double)obj));
                }
                if (obj instanceof Float) {
                	obj = f.getFloat(this);
                	s.append("\n + " + f.getName() + ":");
                	s.append(Float.toString((Float)obj));
                }
                if (obj instanceof Byte) {
                	obj = f.getByte(this);
                	s.append("\n + " + f.getName() + ":");
                	s.append(Byte.toString((Byte)obj));
                }
                if (obj instanceof String) {
                	obj = f.get(this);
                	s.append("\n + " + f.getName() + ":");
                	s.append(obj);
                }
                if (obj instanceof Boolean) {
                	obj = f.getBoolean(this);
                	s.append("\n + " + f.getName() + ":");
                	s.append(obj);
                }
                f.setAccessible(accessFlag);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    	return s.toString();
    }
}
