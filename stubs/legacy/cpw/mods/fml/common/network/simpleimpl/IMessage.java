// Stand-in for FML 1.7.10's IMessage (stubs/legacy).
package cpw.mods.fml.common.network.simpleimpl;

public interface IMessage {
}
