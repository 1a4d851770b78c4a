/*
 * Non-UI component that checks whether values are integers and signals the result, and that relays
 * numeric setValue messages to the mia.if component. A value stored through set_value is reset
 * once all components are ready, and it is the payload of the is_number and not_number signals
 * rather than the text that was tested. For setValue it asks mia.if which side to fill, sets lhs
 * or rhs, and then requests evaluation.
 */
package com.zentetix.framework.components;

import android.os.Bundle;

import com.zentetix.framework.components.models.MessageModel;
import com.zentetix.framework.junctions.Receptor;
import com.zentetix.framework.junctions.Receptors;
import com.zentetix.framework.junctions.Signal;
import com.zentetix.framework.junctions.Signals;

@Receptors({
        @Receptor({"number_validator.validate", "onValidate"}),
        @Receptor({"number_validator.set_value", "onSetValue"}),
        @Receptor({"number_validator.to_number", "onToNumber"})
})
@Signals({
        @Signal({"number_validator.is_number", "is_number"}),
        @Signal({"number_validator.not_number", "not_number"}),
        @Signal({"number_validator.number", "number"})
})

public class MIANumberValidator extends MIABaseComponent {

    private Object value = null;

    @Override
    public boolean hasUI() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes; with no view, readiness is reported straight from
        // onCreate.
        setRetainInstance(true);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        // Resets the stored payload each time the components become ready.
        value = null;
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object message) {

        MessageModel request = new MessageModel();

        if (message instanceof MessageModel) {
            request = (MessageModel) message;
        }

        if (request.getTrigger_event().equalsIgnoreCase("setValue")) {
            if (request.getMessage() != null) {

                try {
                    // throws when the message is not a number
                    Float.valueOf(request.getMessage().toString());

                    MessageModel whichOne = new MessageModel();
                    whichOne.setTrigger_event("whichOne");
                    Object whichOneRet = getDispatcher().dispatchMessageByComponentName("mia.if", whichOne);

                    // Evaluation is requested for any string reply, even one that is neither lhs
                    // nor rhs, in which case no side is set first; a null or non-string reply
                    // skips everything.
                    if (whichOneRet != null && whichOneRet instanceof String) {
                        String whichOneStr = whichOneRet.toString();
                        if (whichOneStr.equalsIgnoreCase("lhs")) {

                            MessageModel setLhs = new MessageModel();
                            setLhs.setTrigger_event("setLhs");
                            setLhs.setMessage(request.getMessage());
                            getDispatcher().dispatchMessageByComponentName("mia.if", setLhs);
                        } else if (whichOneStr.equalsIgnoreCase("rhs")) {

                            MessageModel setRhs = new MessageModel();
                            setRhs.setTrigger_event("setRhs");
                            setRhs.setMessage(request.getMessage());
                            getDispatcher().dispatchMessageByComponentName("mia.if", setRhs);
                        }

                        MessageModel evaluate = new MessageModel();
                        evaluate.setTrigger_event("evaluate");
                        getDispatcher().dispatchMessageByComponentName("mia.if", evaluate);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private void onValidate(Object object) {

        try {
            // A null object throws here and is reported as not_number.
            String text = object.toString();
            // throws when the text is not an integer
            Integer.parseInt(text);
            // Fires with the stored value, so validating "7" after set_value("x") emits is_number
            // carrying "x".
            fireSignal("is_number", value);
        } catch (Exception e) {
            fireSignal("not_number", value);
        }
    }

    private void onSetValue(Object object) {
        this.value = object;
    }

    private void onToNumber(Object object) {

        try {
            String text = object.toString();
            // "42" fires number with the int 42; "4.2" or "4x" is only logged and fires nothing.
            int ret = Integer.parseInt(text);
            fireSignal("number", ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
