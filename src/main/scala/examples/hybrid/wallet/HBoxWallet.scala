/*
 * An empty class; the node view holder puts one in the view's vault slot.
 */
package examples.hybrid.wallet

class HBoxWallet
