/*
 * An empty class; the node view holder puts one in the view's state slot.
 */
package examples.hybrid.state

class HBoxStoredState
