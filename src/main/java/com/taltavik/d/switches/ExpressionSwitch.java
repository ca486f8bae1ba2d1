/*
 * Switch whose state follows flags named in the "expression" attribute instead of timing: update
 * does nothing, and state changes only when a notify action arrives from a flag's target. Each
 * AND/OR token and its two neighbours become a CompoundCondition. attach resolves each flag name
 * to an object, and applyAction matches that object against the action's secondaryTarget before
 * re-evaluating.
 */
package com.taltavik.d.switches;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.engine.ActionQueue;
import com.taltavik.engine.Dictionary;
import com.taltavik.gameobject.GameContext;
import com.taltavik.gameplay.Position;

import java.util.ArrayList;

public class ExpressionSwitch extends BaseSwitch {
	ActionQueue<CompoundCondition> conditions = new ActionQueue<>();
	ArrayList<FlagCondition> conditionLinks = new ArrayList<>();

	public ExpressionSwitch(String switchName, float[] position, float[] offsets, Dictionary<String, String> keyPairs, GameContext context) {
        super(switchName, position, offsets, keyPairs, context);
		// Tokens are split on single spaces; e.g. "doorA AND doorB" gives one condition with mode
		// 2. The extra ++i skips the right operand, and an operator as first or last token indexes
		// outside the array.
		String[] tokens = keyPairs.get("expression").split(" ");
		for (int i = 0; i < tokens.length; ++i) {

			boolean compoundTypeOR = tokens[i].equals("OR");
			boolean compoundTypeAND = tokens[i].equals("AND");

			if (compoundTypeOR || compoundTypeAND) {
				CompoundCondition condition = new CompoundCondition();
				condition.first = new FlagCondition(tokens[i - 1]);
				condition.second = new FlagCondition(tokens[i + 1]);
				condition.mode = tokens[i].equals("OR") ? 1 : 2;
				conditions.add(condition);
				conditionLinks.add(condition.first);
				conditionLinks.add(condition.second);
				++i;
			}
		}
	}

	/**
	 * The result is true when any condition holds, whatever the modes; setActivated runs only when
	 * the result differs from the current state.
	 */
	private void evaluate() {
		boolean result = false;
		for (int i = 0; i < conditions.size(); ++i) {
			result = result || conditions.get(i).evaluate();
		}

		if (result) {
			if (!switchedOn) {
				setActivated(true);
			}
		} else if (switchedOn) {
			setActivated(false);
		}
	}

	@Override
	public void update() {
	}

	@Override
	public void draw(PolygonSpriteBatch polySpriteBatch, Position loc) {
	}

	@Override
	public void attach(GameContext context) {
		super.attach(context);
		for (FlagCondition conditionLink : conditionLinks) {
			conditionLink.target = context.findObject(conditionLink.flagName);
		}
	}

	@Override
	public boolean applyAction(GameAction action) {
		if (action.params.has("notify")) {
			boolean notifVal = action.params.optBoolean("notify");
			boolean matched = false;
			for (FlagCondition flag : conditionLinks) {
				// Every flag whose target matches the sender is updated, as a flag may appear in
				// several clauses.
				if (flag.target == action.secondaryTarget) {

					flag.setValue(notifVal);
					matched = true;
				}
			}
			if (matched) {
				evaluate();
				return true;
			}
		}
		return super.applyAction(action);
	}

	@Override
	public void reset() {
		super.reset();
		// super.reset has cleared switchedOn and onCount, so this queues every row's off action.
		setActivated(switchedOn);
	}

}
