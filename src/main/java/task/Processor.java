/*
 * Declares a one-method contract turning an Input, which exposes a value, into an Object result.
 */
package task;

public interface Processor {

    Object process(Input input);

    interface Input {
        Object getValue();
    }
}
