package lifecycle;

import com.uber.autodispose.AutoDisposeConverter;

/**
 * Something with a lifecycle that Rx streams can be bound to: streams passed through
 * {@code .as(bindAutoDispose())} are disposed when the owner is destroyed.
 */
public interface AutoDisposeOwner {
    <X> AutoDisposeConverter<X> bindAutoDispose();
}
