/*
 * Combines two flag conditions: mode 2 needs both to hold, and any other mode value needs at least
 * one of them.
 */
package com.taltavik.d.switches;

class CompoundCondition {
    FlagCondition first;
    FlagCondition second;
    int mode;
    
    boolean evaluate() {
        boolean result = false;
        
        switch (this.mode) {
            case 2: {
                // && skips the second flag once the first is false.
                result = this.first.evaluate() && this.second.evaluate();
                break;
            }
            default: {
                result = (this.first.evaluate() || this.second.evaluate());
                break;
            }
        }
        
        return result;
    }
}
