/*
 * Holds a named boolean flag whose stored value is read inverted when its spec starts with "!".
 */
package com.taltavik.d.switches;

import com.taltavik.gameplay.GameObject;

class FlagCondition {
    String flagName;
    GameObject target;
    private boolean negated;
    private boolean value;
    
    public FlagCondition(String s) {
        this.negated = s.indexOf("!") == 0;
        // Every "!" is removed, not just the first: "!a!b" gives name "ab", negated.
        this.flagName = s.replace("!", "");
    }
    
    public void setValue(boolean b) {
        this.value = b;
    }
    
    public boolean evaluate() {
        boolean b = this.value;
        
        // XOR: negation flips the stored value.
        return this.negated != b;
    }
}
