package app.contract;

import base.ViewContract;

/**
 * Declares no members, so implementing it means implementing ViewContract alone.
 */
public interface BaseContract extends ViewContract {
}
