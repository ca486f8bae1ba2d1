package com.taltavik.player.state;

/**
 * Command router that claims the basic movement commands before they reach
 * the actor's current state.
 */
public class ActorInputHandler {


    public SoundCycler activeState = this.defaultState;
    public SoundCycler defaultState;


    /**
     * Constructs an input router for the provided actor instance.
     * @param brain The actor this router belongs to.
     */
    public ActorInputHandler(GameActor brain){

    }


    /**
     * Claims commands 1 to 4; any other command is left to the actor's current state.
     *
     * @param command The raw code identifying the desired action.
     * @param side    Horizontal axis value; unused.
     * @param real    Optional additional context; unused.
     * @return True when the command was claimed, false otherwise.
     */
    public boolean handleInput(int command, float side, String real){

        boolean input_claimed = true;

        switch (command){
            case 2:
            case 3:
            case 4:
            case 1:
            break;

            default:
                input_claimed = false;
                break;
        }

        return input_claimed;
    }




}
