package com.priderex.caesar.sdk.common;

public interface ErrorCodes extends ErrorCode {
}
