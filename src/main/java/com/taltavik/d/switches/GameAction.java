/*
 * Describes one scheduled action: its type, a target and an optional second target, a delay, an
 * activation count, its JSON params and queues of actions for its start and its end. The
 * constructors chain from a JSON string to a parsed object to explicit values. ActionManager
 * copies delay into remainingDelay when it queues the action and lowers activateTimes by one on
 * each run that its target accepts.
 */
package com.taltavik.d.switches;

import com.taltavik.engine.ActionQueue;
import com.taltavik.gameplay.GameObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAction {
    public int type;
    public GameObject target;
    public GameObject secondaryTarget;
    public int delay;
    public int remainingDelay;
    /**
     * Zero makes ActionManager.addAction ignore the action; each accepted run lowers it by one.
     */
    public int activateTimes;
    public JSONObject params;
    public ActionQueue<GameAction> startActions;
    public ActionQueue<GameAction> endActions;
    public boolean done = false;
    
    public GameAction(int actionType, GameObject target, GameObject secondaryTarget, String json) throws JSONException {
        // new JSONObject throws JSONException when the string is not valid JSON.
        this(actionType, target, secondaryTarget, new JSONObject(json));
    }
    
    public GameAction(int actionType, GameObject target, GameObject secondaryTarget, JSONObject params) {
        // Missing "delay" gives 0 and missing "activateTimes" gives -1; the whole params object is
        // kept as well, those two keys included.
        this(actionType, target, secondaryTarget, params.optInt("delay", 0), params.optInt("activateTimes", -1), params);
    }
    
    public GameAction(int actionType, GameObject target, GameObject secondaryTarget, int delay, int activationTimes, JSONObject params) {
        this.type = actionType;
        this.target = target;
        this.secondaryTarget = secondaryTarget;
        this.delay = delay;
        this.activateTimes = activationTimes;
        this.params = params;
        this.startActions = new ActionQueue<GameAction>();
        this.endActions = new ActionQueue<GameAction>();
    }
    
    public void addOnStartAction(GameAction action) {
        this.startActions.add(action);
    }
    
    public void addOnEndAction(GameAction action) {
        this.endActions.add(action);
    }
    
    @Override
    public String toString() {
        String returnString = "";
        
        // Only params is shown, so two actions with equal params print the same.
        returnString += "action=" + this.params;
        
        return returnString;
    }
}
