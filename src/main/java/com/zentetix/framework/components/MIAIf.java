/*
 * Compares two integer operands with a configured operator and, depending on the outcome, either
 * fires a then/else signal or dispatches "emit" messages to fixed component ids. The operator and
 * default operands come from the component's "args" JSON in onCreate. Operands left unset there
 * can be filled later through setLhs and setRhs, which only write an operand still holding the
 * Integer.MIN_VALUE sentinel. Evaluation runs only when both operands are set. Afterwards each
 * operand is reset to its args value, so operands supplied by messages must be sent again before
 * the next evaluation.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.udojava.evalex.Expression;

@Signals({
        @Signal({"if.then", "onThen"}),
        @Signal({"if.else", "onElse"})
})
@Receptors({
        @Receptor({"if.lhs", "setLhs"}),
        @Receptor({"if.rhs", "setRhs"}),
        @Receptor({"if.eval", "evalCondition"})
})
public class MIAIf extends MIABaseComponent {

    private String condition= "";
    // Integer.MIN_VALUE marks an operand as unset, so a real operand of that value is treated the
    // same as a missing one.
    private int lhs= Integer.MIN_VALUE;
    private int rhs= Integer.MIN_VALUE;

    public MIAIf() {
        super();
    }

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try { this.condition= getComponent().optJSONObject("args").optString("condition"); } catch (Exception ex) { ex.printStackTrace(); }
        // The value is parsed as a float and truncated, so "3.7" becomes 3 and "-2.9" becomes -2;
        // a missing or unparseable value leaves the sentinel in place.
        try { this.lhs= (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs")); } catch (Exception ex) { ex.printStackTrace(); }
        try { this.rhs= (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs")); } catch (Exception ex) { ex.printStackTrace(); }

        // Maps the configured word to an EvalEx operator, ignoring case, so "GEqual" becomes ">=";
        // any other word, including an empty one, becomes "NONE".
        if (condition.equalsIgnoreCase("equal")) { condition= "=="; }
        else if (condition.equalsIgnoreCase("nequal")) { condition= "!="; }
        else if (condition.equalsIgnoreCase("great")) { condition= ">"; }
        else if (condition.equalsIgnoreCase("gequal")) { condition= ">="; }
        else if (condition.equalsIgnoreCase("less")) { condition= "<"; }
        else if (condition.equalsIgnoreCase("lequal")) { condition= "<="; }
        else { condition= "NONE"; }

        componentIsReady();
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object data) {
        MessageModel request= new MessageModel();
        if  (data instanceof MessageModel) { request= (MessageModel) data; }
        String trigger_event= request.getTrigger_event();

        if (trigger_event.equalsIgnoreCase("evaluate")) {
            if (lhs != Integer.MIN_VALUE && rhs != Integer.MIN_VALUE && condition != null) {
                // The expression is built by string concatenation: lhs 5, condition ">" and rhs 3
                // give "5>3", which EvalEx evaluates to 1.
                Expression ex= new Expression(lhs + condition + rhs);
                int result= ex.eval().intValue();
                Logger.onChannel(Channel.DEBUG, "# EXPRESSION \"" + lhs + condition + rhs + "\" has result "+result);
                // A result of 0 sends "emit" to list_loader and private_container; any non-zero
                // result sends it to nodata_loader and blocked_container.
                if (result==0) { // FALSE
                    MessageModel emit= new MessageModel();
                    emit.setTrigger_event("emit");
                    getDispatcher().dispatchMessageByComponentId("list_loader", emit);
                    getDispatcher().dispatchMessageByComponentId("private_container", emit);
                } else { //TRUE
                    MessageModel emit= new MessageModel();
                    emit.setTrigger_event("emit");
                    getDispatcher().dispatchMessageByComponentId("nodata_loader", emit);
                    getDispatcher().dispatchMessageByComponentId("blocked_container", emit);
                }
                try { this.lhs= (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs")); } catch (Exception e) { this.lhs= Integer.MIN_VALUE; }
                try { this.rhs= (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs")); } catch (Exception e) { this.rhs= Integer.MIN_VALUE; }
            }
        } else if (trigger_event.equalsIgnoreCase("setLhs")) {
            setLhs(request.getMessage());
        } else if (trigger_event.equalsIgnoreCase("setRhs")) {
            setRhs(request.getMessage());
        } else if (trigger_event.equalsIgnoreCase("whichOne")) {
            // Reports the first operand still unset, lhs before rhs; null means both are set.
            if (this.lhs == Integer.MIN_VALUE) { return "lhs"; }
            if (this.rhs == Integer.MIN_VALUE) { return "rhs"; }
        }

        return null;
    }

    private void setLhs(Object data) {
        if (data != null) {
            if (this.lhs == Integer.MIN_VALUE) { this.lhs= Float.valueOf(data.toString()).intValue(); }
        }
    }

    private void setRhs(Object data) {
        if (data != null) {
            if (this.rhs == Integer.MIN_VALUE) { this.rhs= Float.valueOf(data.toString()).intValue(); }
        }
    }

    private void evalCondition(Object data) {
        if (lhs != Integer.MIN_VALUE && rhs != Integer.MIN_VALUE && condition != null) {
            Expression ex= new Expression(lhs + condition + rhs);
            // Only a result of exactly 1 counts as true here; any other value takes the else
            // branch.
            if (ex.eval().intValue() == 1) { // TRUE
                fireSignal("onThen", null);
            } else { //FALSE
                fireSignal("onElse", null);
            }
            try { this.lhs= (int) Float.parseFloat(getComponent().optJSONObject("args").optString("lhs")); } catch (Exception e) { this.lhs= Integer.MIN_VALUE; }
            try { this.rhs= (int) Float.parseFloat(getComponent().optJSONObject("args").optString("rhs")); } catch (Exception e) { this.rhs= Integer.MIN_VALUE; }
        }
    }
}
