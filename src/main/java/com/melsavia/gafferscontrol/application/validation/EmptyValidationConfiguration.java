/*
 * Validation settings for entities whose rules need no configurable limits.
 */
package com.melsavia.gafferscontrol.application.validation;

public class EmptyValidationConfiguration {
}
