// Stand-in for the ad SDK common library's wire AndroidMessage (not rebuilt here): a protocol
// message; the project only passes it on.
package com.czhj.wire;

public abstract class AndroidMessage {
}
