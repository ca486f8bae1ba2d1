/*
 * Keeps a static list of GameActions and runs them on each update call, counting down each
 * action's delay and then passing it to its target's applyAction. Once update has run, the
 * iterator field stays set until clear, so every later addAction lands in pendingActions and joins
 * the main list at the end of the next update pass. initialize must run before addAction or
 * update.
 */
package com.taltavik.d.switches;

import com.taltavik.engine.ListWrapper;

import java.util.Iterator;

public class ActionManager {
    private static ListWrapper<GameAction> actions;
    private static ListWrapper<GameAction> pendingActions;
    private static Iterator<GameAction> iterator;
    
    public static void initialize() {
        actions = new ListWrapper<GameAction>();
        pendingActions = new ListWrapper<GameAction>();
    }
    
    public static void addAction(GameAction action) {
        // Queuing restarts the countdown from delay, so adding the same action again makes it wait
        // the full delay again.
        action.remainingDelay = action.delay;
        
        // Zero uses left means the action is dropped without being queued; the JSON default of -1
        // is not zero, so such an action is queued.
        if (action.activateTimes == 0) {
            return;
        }
        
        // The iterator is null only before the first update or after clear.
        if (iterator == null) {
            actions.add(action);
        } else {
            pendingActions.add(action);
        }
    }
    
    public static void update() {
        iterator = actions.listIterator();
        GameAction obj;
        
        while (iterator.hasNext()) {
            obj = iterator.next();
            
            if (obj.remainingDelay > 0) {
                // Each tick takes off 17, so delay 50 goes 50, 33, 16, -1 and the action first
                // runs on the fourth update.
                obj.remainingDelay -= 17;
                continue;
            }
            
            try {
                // A false result leaves the action in the list to be tried again on the next
                // update.
                if (!obj.target.applyAction(obj)) {
                    continue;
                }
                
                if (iterator != null) {
                    obj.activateTimes--;
                    iterator.remove();
                } else {
                    // the lists were cleared while the action ran
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A throwing action is removed so it does not throw on every later tick.
                iterator.remove();
            }
        }

        if (pendingActions.size() > 0) {
            for (int i = 0; i < pendingActions.size(); i++) {
                actions.add(pendingActions.get(i));
            }
        }
        
        pendingActions.clear();
    }
    
    public static void clear() {
        actions.clear();
        pendingActions.clear();
        iterator = null;
    }
}
