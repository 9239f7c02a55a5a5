package com.rentaria.elevate.mobile.core.interactor;

/**
 * A use case whose parameter can be replaced between runs.
 */
public interface DynamicUseCase<P, T> extends UseCase<T> {

    /**
     * Sets the parameter of the next run.
     *
     * @return whether the use case took the parameter
     */
    boolean setParameter(P parameter);
}
