/*
 * Defines the string keys that name link configuration parameters. Each key is a compile-time
 * String constant whose value is spelled exactly like its field name, and each carries a
 * ParameterDocumentation annotation holding a readable description. The interface has no methods
 * and no state. Code refers to the constants qualified by the interface name or, in a class that
 * implements it, unqualified. Most identifiers come as SHORT_ and LONG_ twins that differ only in
 * that prefix, and four unprefixed ones are described as being for internal usage. Because the
 * values are compile-time constants, the compiler copies them into referring classes, so changing
 * a value means recompiling those classes.
 */
package de.eq3.cbcs.devicedescription.channelspecification;

/**
 * This interface contains the list of possible LinkParameter identifiers. Each
 * identifier is described with a {@link ParameterDocumentation} annotation.
 */
public interface LinkConfigurationParameterIdentifier
{

    /**
     * The condition type (CT_) keys run through six states: RAMPOFF, RAMPON, OFFDELAY, ONDELAY,
     * OFF and ON. Each state has a SHORT_ and a LONG_ twin, giving twelve keys that end at
     * LONG_CT_ON. Fields declared in an interface are implicitly public, static and final, so the
     * explicit modifiers here add nothing, and dropping them would not change how any constant
     * behaves.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state OFF RAMP for a command without long press flag was received")
    public final static String SHORT_CT_RAMPOFF = "SHORT_CT_RAMPOFF";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state OFF RAMP for a command with long press flag was received")
    public final static String LONG_CT_RAMPOFF = "LONG_CT_RAMPOFF";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state ON RAMP for a command without long press flag was received")
    public final static String SHORT_CT_RAMPON = "SHORT_CT_RAMPON";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state ON RAMP for a command with long press flag was received")
    public final static String LONG_CT_RAMPON = "LONG_CT_RAMPON";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state OFF DELAY for a command without long press flag was received")
    public final static String SHORT_CT_OFFDELAY = "SHORT_CT_OFFDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state OFF DELAY for a command with long press flag was received")
    public final static String LONG_CT_OFFDELAY = "LONG_CT_OFFDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state ON DELAY for a command without long press flag was received")
    public final static String SHORT_CT_ONDELAY = "SHORT_CT_ONDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state ON DELAY for a command with long press flag was received")
    public final static String LONG_CT_ONDELAY = "LONG_CT_ONDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state OFF for a command without long press flag was received")
    public final static String SHORT_CT_OFF = "SHORT_CT_OFF";

    @ParameterDocumentation(text=
        "Configuration Value for the condition type in state OFF for a command with long press flag was received")
    public final static String LONG_CT_OFF = "LONG_CT_OFF";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state ON for a command without long press flag was received")
    public final static String SHORT_CT_ON = "SHORT_CT_ON";

    @ParameterDocumentation(text
        = "Configuration Value for the condition type in state ON for a command with long press flag was received")
    public final static String LONG_CT_ON = "LONG_CT_ON";

    /**
     * The low and high condition value keys keep the SHORT_/LONG_ split but name no channel state,
     * giving four keys. A literal written anywhere else must match these values character for
     * character, including case, to be equal under String.equals. For example,
     * "short_cond_value_lo" is not equal to SHORT_COND_VALUE_LO.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the low condition value for a command without long press flag was received")
    public final static String SHORT_COND_VALUE_LO = "SHORT_COND_VALUE_LO";

    @ParameterDocumentation(text
        = "Configuration Value for the low condition value for a command with long press flag was received")
    public final static String LONG_COND_VALUE_LO = "LONG_COND_VALUE_LO";

    @ParameterDocumentation(text
        = "Configuration Value for the high condition value for a command without long press flag was received")
    public final static String SHORT_COND_VALUE_HI = "SHORT_COND_VALUE_HI";

    @ParameterDocumentation(text
        = "Configuration Value for the high condition value for a command with long press flag was received")
    public final static String LONG_COND_VALUE_HI = "LONG_COND_VALUE_HI";

    /**
     * On-delay timing is split into a TIME_BASE key and a TIME_FACTOR key, each in SHORT_ and
     * LONG_ form, so one delay setting spans four identifiers. The same base/factor split recurs
     * below for on time, off delay, off time, ramp on, ramp off and the switching interval.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the on delay time base for a command without long press flag was received")
    public final static String SHORT_ONDELAY_TIME_BASE = "SHORT_ONDELAY_TIME_BASE";

    @ParameterDocumentation(text
        = "Configuration Value for the on delay time base for a command with long press flag was received")
    public final static String LONG_ONDELAY_TIME_BASE = "LONG_ONDELAY_TIME_BASE";

    @ParameterDocumentation(text
        = "Configuration Value for the on delay time factor for a command without long press flag was received")
    public final static String SHORT_ONDELAY_TIME_FACTOR = "SHORT_ONDELAY_TIME_FACTOR";

    @ParameterDocumentation(text
        = "Configuration Value for the on delay time factor for a command with long press flag was received")
    public final static String LONG_ONDELAY_TIME_FACTOR = "LONG_ONDELAY_TIME_FACTOR";

    /**
     * On time uses the same base/factor split as on delay, but the base has three keys instead of
     * two. The unprefixed internal key sits between the SHORT_ and LONG_ forms.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the on time base for a command without long press flag was received")
    public final static String SHORT_ON_TIME_BASE = "SHORT_ON_TIME_BASE";

    /**
     * ON_TIME_BASE has no press-type prefix. Together with ON_TIME_FACTOR, SWITCHING_INTERVAL_BASE
     * and SWITCHING_INTERVAL_FACTOR, it is one of the four unprefixed constants in the interface.
     * Its value is still distinct from both prefixed forms, so it is a separate identifier and not
     * an alias for either twin.
     */
    @ParameterDocumentation(text
        ="Configuration Value for the on time base for internal usage")
    public final static String ON_TIME_BASE = "ON_TIME_BASE";

    @ParameterDocumentation(text
        = "Configuration Value for the on time base for a command with long press flag was received")
    public final static String LONG_ON_TIME_BASE = "LONG_ON_TIME_BASE";

    /**
     * The factor keys repeat the order of the base keys above: SHORT_, then the unprefixed
     * internal key, then LONG_. Declaration order has no effect on the values, because each
     * constant is set independently from its own string literal.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the on time factor for a command without long press flag was received")
    public final static String SHORT_ON_TIME_FACTOR = "SHORT_ON_TIME_FACTOR";

    /**
     * ON_TIME_FACTOR is the unprefixed partner of ON_TIME_BASE. Keeping both halves of the
     * base/factor pair present for the internal variant matches how the SHORT_ and LONG_ variants
     * are declared.
     */
    @ParameterDocumentation(text =
        "Configuration Value for the on time factor for internal usage")
    public final static String ON_TIME_FACTOR = "ON_TIME_FACTOR";

    @ParameterDocumentation(text
        = "Configuration Value for the on time factor for a command with long press flag was received")
    public final static String LONG_ON_TIME_FACTOR = "LONG_ON_TIME_FACTOR";

    /**
     * Off-delay timing mirrors on-delay timing: base then factor, each as SHORT_ then LONG_, four
     * keys in total.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the off delay time base for a command without long press flag was received")
    public final static String SHORT_OFFDELAY_TIME_BASE = "SHORT_OFFDELAY_TIME_BASE";

    @ParameterDocumentation(text
        = "Configuration Value for the off delay time base for a command with long press flag was received")
    public final static String LONG_OFFDELAY_TIME_BASE = "LONG_OFFDELAY_TIME_BASE";

    @ParameterDocumentation(text
        = "Configuration Value for the off delay time factor for a command without long press flag was received")
    public final static String SHORT_OFFDELAY_TIME_FACTOR = "SHORT_OFFDELAY_TIME_FACTOR";

    @ParameterDocumentation(text
        = "Configuration Value for the off delay time factor for a command with long press flag was received")
    public final static String LONG_OFFDELAY_TIME_FACTOR = "LONG_OFFDELAY_TIME_FACTOR";

    /**
     * Off time mirrors on time, but it has no unprefixed internal variant. Only the SHORT_ and
     * LONG_ forms of its base and factor are declared here.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the off time base for a command without long press flag was received")
    public final static String SHORT_OFF_TIME_BASE = "SHORT_OFF_TIME_BASE";

    @ParameterDocumentation(text
        = "Configuration Value for the off time base for a command with long press flag was received")
    public final static String LONG_OFF_TIME_BASE = "LONG_OFF_TIME_BASE";

    @ParameterDocumentation(text
        = "Configuration Value for the off time factor for a command without long press flag was received")
    public final static String SHORT_OFF_TIME_FACTOR = "SHORT_OFF_TIME_FACTOR";

    @ParameterDocumentation(text
        = "Configuration Value for the off time factor for a command with long press flag was received")
    public final static String LONG_OFF_TIME_FACTOR = "LONG_OFF_TIME_FACTOR";

    /**
     * The on time mode and off time mode keys each come as SHORT_ and LONG_ twins, four keys in
     * all. Their annotation texts join two string literals with +. That still yields a constant
     * expression, which the Java language requires for an annotation element value.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the on time mode, whether it is minimal or absolute, "
            + "for a command without long press flag was received")
    public final static String SHORT_ON_TIME_MODE = "SHORT_ON_TIME_MODE";

    @ParameterDocumentation(text
        = "Configuration Value for the on time mode, whether it is minimal or absolute, "
            + "for a command with long press flag was received")
    public final static String LONG_ON_TIME_MODE = "LONG_ON_TIME_MODE";

    @ParameterDocumentation(text
        = "Configuration Value for the on time mode, whether it is minimal or absolute, "
            + "for a command without long press flag was received")
    public final static String SHORT_OFF_TIME_MODE = "SHORT_OFF_TIME_MODE";

    @ParameterDocumentation(text
        = "Configuration Value for the off time mode, whether it is minimal or absolute, "
            + "for a command with long press flag was received")
    public final static String LONG_OFF_TIME_MODE = "LONG_OFF_TIME_MODE";

    /**
     * SHORT_MULTIEXECUTE and LONG_MULTIEXECUTE write MULTIEXECUTE as one word, while most other
     * keys separate words with underscores. The literal must be kept exactly as spelled for any
     * comparison against it to succeed.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the multiple execute on same key press counter for a command without long press flag was received")
    public final static String SHORT_MULTIEXECUTE = "SHORT_MULTIEXECUTE";

    @ParameterDocumentation(text
        = "Configuration Value for the multiple execute on same key press counter for a command with long press flag was received")
    public final static String LONG_MULTIEXECUTE = "LONG_MULTIEXECUTE";


    /**
     * The profile action type keys follow the same pattern as the rest: one field name mapped to
     * an equal string value, with a SHORT_ and a LONG_ form, each under its own annotation. A new
     * key added here would keep that pattern if it came with both forms and both annotations.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the multiple execute for a command without long press flag was received")
    public final static String SHORT_PROFILE_ACTION_TYPE = "SHORT_PROFILE_ACTION_TYPE";

    @ParameterDocumentation(text
        = "Configuration Value for the multiple execute for a command with long press flag was received")
    public final static String LONG_PROFILE_ACTION_TYPE = "LONG_PROFILE_ACTION_TYPE";

    /**
     * The jump target (JT_) keys cover the same six states as the condition type keys, but in a
     * different order: OFFDELAY, ONDELAY, OFF, ON, RAMPOFF, RAMPON. Each state appears as SHORT_
     * then LONG_, twelve keys in all, so JT_ and CT_ keys for the same state and press type differ
     * only in that infix.
     */
    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in OFF DELAY state and "
            + "a command without long press flag was received")
    public final static String SHORT_JT_OFFDELAY = "SHORT_JT_OFFDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in OFF DELAY state and "
            + "a command with long press flag was received")
    public final static String LONG_JT_OFFDELAY = "LONG_JT_OFFDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in ON DELAY state and "
            + "a command without long press flag was received")
    public final static String SHORT_JT_ONDELAY = "SHORT_JT_ONDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in ON DELAY state and "
            + "a command with long press flag was received")
    public final static String LONG_JT_ONDELAY = "LONG_JT_ONDELAY";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in OFF state and "
            + "a command without long press flag was received")
    public final static String SHORT_JT_OFF = "SHORT_JT_OFF";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in OFF state and "
            + "a command with long press flag was received")
    public final static String LONG_JT_OFF = "LONG_JT_OFF";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in ON state and "
            + "a command without long press flag was received")
    public final static String SHORT_JT_ON = "SHORT_JT_ON";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in ON state and "
            + "a command with long press flag was received")
    public final static String LONG_JT_ON = "LONG_JT_ON";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in OFF RAMP state and "
            + "a command without long press flag was received")
    public final static String SHORT_JT_RAMPOFF = "SHORT_JT_RAMPOFF";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in OFF RAMP state and "
            + "a command with long press flag was received")
    public final static String LONG_JT_RAMPOFF = "LONG_JT_RAMPOFF";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in ON RAMP state and "
            + "a command without long press flag was received")
    public final static String SHORT_JT_RAMPON = "SHORT_JT_RAMPON";

    @ParameterDocumentation(text
        = "Configuration Value for the jump target if the channel is in ON RAMP state and "
            + "a command with long press flag was received")
    public final static String LONG_JT_RAMPON = "LONG_JT_RAMPON";

    /**
     * From here through the ramp start step keys, the descriptions do not mention the press type,
     * yet each pair still has a SHORT_ and a LONG_ value. The prefix in the string value, not the
     * annotation text, is what separates the two identifiers. The extra spaces before the equals
     * sign on the LONG_ form have no effect on the value.
     */
    @ParameterDocumentation(text="Configuration Value for the Mode that should be used in the state ON DELAY")
    public final static String SHORT_ONDELAY_MODE = "SHORT_ONDELAY_MODE";

    @ParameterDocumentation(text="Configuration Value for the Mode that should be used in the state ON DELAY")
    public final static String LONG_ONDELAY_MODE  = "LONG_ONDELAY_MODE";

    /**
     * The OFFDELAY_STEP descriptions further down refer to these twins by the unprefixed name
     * OFFDELAY_BLINK. No constant with that exact value is declared in this interface.
     */
    @ParameterDocumentation(text="Configuration Value for the behavior in state OFF DELAY, whether it should blink or not")
    public final static String SHORT_OFFDELAY_BLINK = "SHORT_OFFDELAY_BLINK";

    @ParameterDocumentation(text="Configuration Value for the behavior in state OFF DELAY, whether it should blink or not")
    public final static String LONG_OFFDELAY_BLINK = "LONG_OFFDELAY_BLINK";

    /**
     * Three level keys follow, each in SHORT_ and LONG_ form: OFF_LEVEL, ON_MIN_LEVEL and
     * ON_LEVEL. ON_MIN_LEVEL differs from ON_LEVEL only by the MIN_ infix, so the two strings are
     * easy to confuse when typed by hand.
     */
    @ParameterDocumentation(text="Configuration Value for the level that should be used in the state OFF")
    public final static String SHORT_OFF_LEVEL = "SHORT_OFF_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the level that should be used in the state OFF")
    public final static String LONG_OFF_LEVEL = "LONG_OFF_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the minimal level that should be used in the state ON (RAMP)")
    public final static String SHORT_ON_MIN_LEVEL = "SHORT_ON_MIN_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the minimal level that should be used in the state ON (RAMP)")
    public final static String LONG_ON_MIN_LEVEL = "LONG_ON_MIN_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the level that should be used in the state ON")
    public final static String SHORT_ON_LEVEL = "SHORT_ON_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the level that should be used in the state ON")
    public final static String LONG_ON_LEVEL = "LONG_ON_LEVEL";

    /**
     * The ramp start step keys come as a SHORT_ and LONG_ pair. Like every other constant here,
     * the value is a plain string literal equal to the field name.
     */
    @ParameterDocumentation(text="Configuration Value for the first step on start of the ramp")
    public final static String SHORT_RAMP_START_STEP = "SHORT_RAMP_START_STEP";

    @ParameterDocumentation(text="Configuration Value for the first step on start of the ramp")
    public final static String LONG_RAMP_START_STEP = "LONG_RAMP_START_STEP";

    /**
     * Ramp timing is grouped by press type rather than by base and factor: SHORT_ base, SHORT_
     * factor, then LONG_ base, LONG_ factor. This group covers ramp on, and the next group covers
     * ramp off, giving eight keys in total.
     */
    @ParameterDocumentation(text="Configuration Value for the ramp on time base for a command without long press flag was received")
    public final static String SHORT_RAMPON_TIME_BASE = "SHORT_RAMPON_TIME_BASE";

    @ParameterDocumentation(text="Configuration Value for the  ramp on time factor for a command without long press flag was received")
    public final static String SHORT_RAMPON_TIME_FACTOR = "SHORT_RAMPON_TIME_FACTOR";

    @ParameterDocumentation(text="Configuration Value for the ramp on time base for a command with long press flag was received")
    public final static String LONG_RAMPON_TIME_BASE = "LONG_RAMPON_TIME_BASE";

    @ParameterDocumentation(text="Configuration Value for the  ramp on time factor for a command with long press flag was received")
    public final static String LONG_RAMPON_TIME_FACTOR = "LONG_RAMPON_TIME_FACTOR";

    /**
     * Ramp off repeats the ramp on layout key for key, with RAMPOFF in place of RAMPON. The
     * RAMPOFF infix also appears in SHORT_CT_RAMPOFF and SHORT_JT_RAMPOFF, but those values are
     * separate strings and do not overlap with these.
     */
    @ParameterDocumentation(text="Configuration Value for the ramp off time base for a command without long press flag was received")
    public final static String SHORT_RAMPOFF_TIME_BASE = "SHORT_RAMPOFF_TIME_BASE";

    @ParameterDocumentation(text="Configuration Value for the  ramp off time factor for a command without long press flag was received")
    public final static String SHORT_RAMPOFF_TIME_FACTOR = "SHORT_RAMPOFF_TIME_FACTOR";

    @ParameterDocumentation(text="Configuration Value for the ramp off time base for a command with long press flag was received")
    public final static String LONG_RAMPOFF_TIME_BASE = "LONG_RAMPOFF_TIME_BASE";

    @ParameterDocumentation(text="Configuration Value for the  ramp off time factor for a command with long press flag was received")
    public final static String LONG_RAMPOFF_TIME_FACTOR = "LONG_RAMPOFF_TIME_FACTOR";

    /**
     * The dimming keys come in three SHORT_/LONG_ pairs, six in all: DIM_MIN_LEVEL, DIM_MAX_LEVEL
     * and DIM_STEP. DIM_MIN_LEVEL is a different string from ON_MIN_LEVEL above.
     */
    @ParameterDocumentation(text="Configuration Value for the minimal level for dimming")
    public final static String SHORT_DIM_MIN_LEVEL = "SHORT_DIM_MIN_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the minimal level for dimming")
    public final static String LONG_DIM_MIN_LEVEL = "LONG_DIM_MIN_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the maximal level for dimming")
    public final static String SHORT_DIM_MAX_LEVEL = "SHORT_DIM_MAX_LEVEL";

    @ParameterDocumentation(text="Configuration Value for the maximal level for dimming")
    public final static String LONG_DIM_MAX_LEVEL = "LONG_DIM_MAX_LEVEL";

    /**
     * DIM_STEP closes the dimming group. Its value shares the _STEP ending with RAMP_START_STEP
     * and OFFDELAY_STEP, but each value is distinct as a whole string.
     */
    @ParameterDocumentation(text="Configuration Value for the step level change for dimming")
    public final static String SHORT_DIM_STEP = "SHORT_DIM_STEP";

    @ParameterDocumentation(text="Configuration Value for the step level change for dimming")
    public final static String LONG_DIM_STEP = "LONG_DIM_STEP";

    /**
     * The two OFFDELAY_STEP descriptions are each split across lines with +. That is still a
     * single constant expression for the text element, so the annotation compiles like the
     * single-literal ones.
     */
    @ParameterDocumentation(text = "Configuration Value for the level that should be used during state OFF DELAY "+
        "based on parameter OFFDELAY_BLINK")
    public final static String SHORT_OFFDELAY_STEP  = "SHORT_OFFDELAY_STEP";

    @ParameterDocumentation(text = "Configuration Value for the level that should be used during state OFF DELAY "+
        "based on parameter OFFDELAY_BLINK")
    public final static String LONG_OFFDELAY_STEP = "LONG_OFFDELAY_STEP";

    /**
     * The blink period keys are split by level: OLDLEVEL and OFFDELAYLEVEL are written
     * run-together after BLINK_PERIOD_, each in SHORT_ and LONG_ form, four keys in all.
     */
    @ParameterDocumentation(text="Configuration Value for the period for blink in the state OFFDELAY for the old level")
    public final static String SHORT_OFFDELAY_BLINK_PERIOD_OLDLEVEL = "SHORT_OFFDELAY_BLINK_PERIOD_OLDLEVEL";

    @ParameterDocumentation(text="Configuration Value for the period for blink in the state OFFDELAY for the old level")
    public final static String LONG_OFFDELAY_BLINK_PERIOD_OLDLEVEL = "LONG_OFFDELAY_BLINK_PERIOD_OLDLEVEL";

    @ParameterDocumentation(text="Configuration Value for the period for blink in the state OFFDELAY for the off delay level")
    public final static String SHORT_OFFDELAY_BLINK_PERIOD_OFFDELAYLEVEL = "SHORT_OFFDELAY_BLINK_PERIOD_OFFDELAYLEVEL";

    @ParameterDocumentation(text="Configuration Value for the period for blink in the state OFFDELAY for the off delay level")
    public final static String LONG_OFFDELAY_BLINK_PERIOD_OFFDELAYLEVEL = "LONG_OFFDELAY_BLINK_PERIOD_OFFDELAYLEVEL";

    /**
     * CONTROL_MODE_RC and TEMPERATURE_RC carry an RC suffix. DELTA_TEMPERATURE, whose description
     * also mentions remote controls, has no such suffix, so code matching keys by an RC ending
     * would not pick it up.
     */
    @ParameterDocumentation(text="Configuration Value for the control mode of remote controls and a command without long press flag was received")
    public final static String SHORT_CONTROL_MODE_RC = "SHORT_CONTROL_MODE_RC";

    @ParameterDocumentation(text="Configuration Value for the control mode of remote controls and a command with long press flag was received")
    public final static String LONG_CONTROL_MODE_RC = "LONG_CONTROL_MODE_RC";

    @ParameterDocumentation(text="Configuration Value for the temperature for specific control mode of remote controls and a command without long press flag was received")
    public final static String SHORT_TEMPERATURE_RC = "SHORT_TEMPERATURE_RC";

    @ParameterDocumentation(text="Configuration Value for the temperature for specific control mode of remote controls and a command with long press flag was received")
    public final static String LONG_TEMPERATURE_RC = "LONG_TEMPERATURE_RC";

    /**
     * DELTA_TEMPERATURE comes as a SHORT_ and LONG_ pair. Its value contains TEMPERATURE, like
     * several keys around it, so matching by substring alone would not single it out.
     */
    @ParameterDocumentation(text="Configuration Value for the delta temperature for specific control mode of remote controls and a command without long press flag was received")
    public final static String SHORT_DELTA_TEMPERATURE = "SHORT_DELTA_TEMPERATURE";

    @ParameterDocumentation(text="Configuration Value for the delta temperature for specific control mode of remote controls and a command with long press flag was received")
    public final static String LONG_DELTA_TEMPERATURE = "LONG_DELTA_TEMPERATURE";

    /**
     * The floor temperature keys come as the SHORT_ and LONG_ twins of MINIMAL_FLOOR_TEMPERATURE,
     * two keys with no unprefixed variant.
     */
    @ParameterDocumentation(text="Configuration Value for the minimal temperature of the floor and a command without long press flag was received")
    public final static String SHORT_MINIMAL_FLOOR_TEMPERATURE = "SHORT_MINIMAL_FLOOR_TEMPERATURE";

    @ParameterDocumentation(text="Configuration Value for the minimal temperature of the floor and a command with long press flag was received")
    public final static String LONG_MINIMAL_FLOOR_TEMPERATURE = "LONG_MINIMAL_FLOOR_TEMPERATURE";

    /**
     * HEATING_CLOCK_FUNCTION comes as a SHORT_ and LONG_ pair, and its values are unrelated to the
     * HEATING_DISABLE and HEATING_MODE_SELECTION keys further down.
     */
    @ParameterDocumentation(text="Configuration Value for the ignore or accept the eClk and a command without long press flag was received")
    public final static String SHORT_HEATING_CLOCK_FUNCTION = "SHORT_HEATING_CLOCK_FUNCTION";

    @ParameterDocumentation(text="Configuration Value for the ignore or accept the eClk and a command with long press flag was received")
    public final static String LONG_HEATING_CLOCK_FUNCTION = "LONG_HEATING_CLOCK_FUNCTION";

    /**
     * The signal selection keys cover ACOUSTIC and OPTICAL, each in SHORT_ and LONG_ form, four
     * keys in all. The differing spacing around text= and the equals signs in these declarations
     * does not change the annotation values or the constants.
     */
    @ParameterDocumentation(text="Configuration Value for the acoustic signal for any command without long press flag was received")
    public final static String SHORT_SIGNAL_SELECTION_ACOUSTIC = "SHORT_SIGNAL_SELECTION_ACOUSTIC";

    @ParameterDocumentation(text ="Configuration Value for the acoustic signal for any command with long press flag was received")
    public final static String LONG_SIGNAL_SELECTION_ACOUSTIC = "LONG_SIGNAL_SELECTION_ACOUSTIC";

    @ParameterDocumentation(text = "Configuration Value for the optical signal for any command without long press flag was received")
    public final static String SHORT_SIGNAL_SELECTION_OPTICAL = "SHORT_SIGNAL_SELECTION_OPTICAL";

    @ParameterDocumentation(text =
        "Configuration Value for the optical signal for any command with long press flag was received")
    public final static String LONG_SIGNAL_SELECTION_OPTICAL  = "LONG_SIGNAL_SELECTION_OPTICAL";

    /**
     * The economy temperature keys cover ECO_HEATING_TEMPERATURE and ECO_COOLING_TEMPERATURE, each
     * as SHORT_ and LONG_, four keys in all.
     */
    @ParameterDocumentation(text = "Configuration Value for the economy heating temperature of the floor and a command without long press flag was received")
    public final static String SHORT_ECO_HEATING_TEMPERATURE = "SHORT_ECO_HEATING_TEMPERATURE";

    @ParameterDocumentation(text="Configuration Value for the economy heating temperature of the floor and a command with long press flag was received")
    public final static String LONG_ECO_HEATING_TEMPERATURE = "LONG_ECO_HEATING_TEMPERATURE";

    @ParameterDocumentation(text="Configuration Value for the economy cooling temperature of the floor and a command without long press flag was received")
    public final static String SHORT_ECO_COOLING_TEMPERATURE = "SHORT_ECO_COOLING_TEMPERATURE";

    @ParameterDocumentation(text="Configuration Value for the economy cooling of the floor and a command with long press flag was received")
    public final static String LONG_ECO_COOLING_TEMPERATURE = "LONG_ECO_COOLING_TEMPERATURE";

    /**
     * The humidity limit keys are ordered SHORT_ DISABLE, SHORT_ VALUE, LONG_ DISABLE, LONG_
     * VALUE, grouping by press type in the same way as the ramp timing keys.
     */
    @ParameterDocumentation(text="Configuration Value for the activation or deactivation of the humidity limit and a command without long press flag was received")
    public final static String SHORT_HUMIDITY_LIMIT_DISABLE = "SHORT_HUMIDITY_LIMIT_DISABLE";

    @ParameterDocumentation(text="Configuration Value for the value of the humidity limit and a command without long press flag was received")
    public final static String SHORT_HUMIDITY_LIMIT_VALUE = "SHORT_HUMIDITY_LIMIT_VALUE";

    @ParameterDocumentation(text="Configuration Value for theactivation or deactivation of the humidity limit and a command with long press flag was received")
    public final static String LONG_HUMIDITY_LIMIT_DISABLE = "LONG_HUMIDITY_LIMIT_DISABLE";

    @ParameterDocumentation(text="Configuration Value for the value of the humidity limit and a command with long press flag was received")
    public final static String LONG_HUMIDITY_LIMIT_VALUE = "LONG_HUMIDITY_LIMIT_VALUE";

    /**
     * The switching interval has six keys: SHORT_ base and factor, then the unprefixed internal
     * pair, then LONG_ base and factor. With on time, it is one of the two settings that have
     * unprefixed keys here.
     */
    @ParameterDocumentation(text="Configuration Value for the switching interval base and a command without long press flag was received")
    public final static String SHORT_SWITCHING_INTERVAL_BASE = "SHORT_SWITCHING_INTERVAL_BASE";

    @ParameterDocumentation(text="Configuration Value for the switching interval factor and a command without long press flag was received")
    public final static String SHORT_SWITCHING_INTERVAL_FACTOR = "SHORT_SWITCHING_INTERVAL_FACTOR";

    /**
     * SWITCHING_INTERVAL_BASE and SWITCHING_INTERVAL_FACTOR have no press-type prefix. Their
     * values differ from the prefixed forms, so a lookup by one of these strings never matches a
     * SHORT_ or LONG_ key.
     */
    @ParameterDocumentation(text="Configuration Value for the switching interval base and internal usage")
    public final static String SWITCHING_INTERVAL_BASE = "SWITCHING_INTERVAL_BASE";

    @ParameterDocumentation(text="Configuration Value for the switching interval factor and internal usage")
    public final static String SWITCHING_INTERVAL_FACTOR = "SWITCHING_INTERVAL_FACTOR";

    @ParameterDocumentation(text="Configuration Value for the switching interval base and a command with long press flag was received")
    public final static String LONG_SWITCHING_INTERVAL_BASE = "LONG_SWITCHING_INTERVAL_BASE";

    @ParameterDocumentation(text="Configuration Value for the switching interval factor and a command with long press flag was received")
    public final static String LONG_SWITCHING_INTERVAL_FACTOR = "LONG_SWITCHING_INTERVAL_FACTOR";

    /**
     * COOLING_DISABLE and HEATING_DISABLE each come as SHORT_ and LONG_ twins, four keys in all.
     * With HUMIDITY_LIMIT_DISABLE, they are the keys whose names end in DISABLE.
     */
    @ParameterDocumentation(text="Configuration Value for the enable or disable cooling and a command without long press flag was received")
    public final static String SHORT_COOLING_DISABLE = "SHORT_COOLING_DISABLE";

    @ParameterDocumentation(text="Configuration Value for the enable or disable cooling and a command with long press flag was received")
    public final static String LONG_COOLING_DISABLE = "LONG_COOLING_DISABLE";

    @ParameterDocumentation(text="Configuration Value for the enable or disable heating and a command without long press flag was received")
    public final static String SHORT_HEATING_DISABLE = "SHORT_HEATING_DISABLE";

    @ParameterDocumentation(text="Configuration Value for the enable or disable heating and a command with long press flag was received")
    public final static String LONG_HEATING_DISABLE = "LONG_HEATING_DISABLE";

    /**
     * HEATING_MODE_SELECTION and FLOOR_HEATING_MODE are separate keys, even though both contain
     * HEATING_MODE. Each comes as a SHORT_ and LONG_ pair.
     */
    @ParameterDocumentation(text="Configuration Value for the heating mode selection (room setting) and a command without long press flag was received")
    public final static String SHORT_HEATING_MODE_SELECTION = "SHORT_HEATING_MODE_SELECTION";

    @ParameterDocumentation(text="Configuration Value for the heating mode selection (room setting) and a command with long press flag was received")
    public final static String LONG_HEATING_MODE_SELECTION = "LONG_HEATING_MODE_SELECTION";

    /**
     * The FLOOR_HEATING_MODE pair is the last declaration. A new identifier can go anywhere in the
     * interface, since position carries no meaning. Its value must differ from every existing one,
     * because two constants with the same string could not be told apart as identifiers.
     */
    @ParameterDocumentation(text="Configuration Value for the floor heating mode (heating system) and a command without long press flag was received")
    public final static String SHORT_FLOOR_HEATING_MODE = "SHORT_FLOOR_HEATING_MODE";

    @ParameterDocumentation(text="Configuration Value for the floor heating mode (heating system) and a command with long press flag was received")
    public final static String LONG_FLOOR_HEATING_MODE = "LONG_FLOOR_HEATING_MODE";

}
