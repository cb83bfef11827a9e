/*
 * Encodes the auxiliary sub-message of a request header as a length-delimited protobuf field,
 * writing eight child nodes, each with its own field number, in a fixed order. Nothing is written
 * and the size stays zero until isAssignedValue is true. applyAuth sets it once an auth provider
 * supplies a non-null ClientConstant. write emits the tag, then the payload length from
 * computeSize, then each child. Both methods walk the same children, so the length prefix matches
 * the bytes that follow.
 */
package com.sina.sinalivesdk.refactor.messages;

import com.sina.sinalivesdk.protobuf.CodedOutputStream;
import com.sina.sinalivesdk.protobuf.WireFormat;
import com.sina.sinalivesdk.refactor.services.ClientConstant;
import com.sina.sinalivesdk.refactor.services.IAuthProvider;

import java.io.IOException;

public class RequestHeader$Auxiliaries extends Fields$BaseNode {
    /**
     * Child field numbers are 0 and 8 through 14. contentTypes and language are package-visible
     * and are not filled by applyAuth.
     */
    Fields$IntegerArrayNode contentTypes = new Fields$IntegerArrayNode(0, "accecpt_content_types");
    Fields$IntegerNode language = new Fields$IntegerNode(8, "language");
    private Fields$IntegerNode platform = new Fields$IntegerNode(9, "platform");
    private Fields$StringNode userAgent = new Fields$StringNode(10, "user_agent");
    private Fields$StringNode from = new Fields$StringNode(11, "from");
    private Fields$StringNode wm = new Fields$StringNode(12, "wm");
    private Fields$IntegerNode vp = new Fields$IntegerNode(13, "vp");
    private Fields$StringNode sdkVersion = new Fields$StringNode(14, "sdk_version");

    public RequestHeader$Auxiliaries(int fieldNumber, String name){
        super(fieldNumber, name);
    }

    /**
     * A null provider or a null constant leaves the node unassigned, so the whole sub-message is
     * left out of the header.
     */
    protected final void applyAuth(IAuthProvider authProvider) {

        if (authProvider == null) {
            return;
        }

        ClientConstant authInfo = authProvider.getConstant();
        if (authInfo == null) {
            return;
        }

        this.isAssignedValue = true;
        // Platform is always sent as 0, whatever the provider reports.
        this.platform.setValue(0);
        this.userAgent.setValue(authInfo.getUserAgent());
        this.from.setValue(authInfo.getFrom());
        this.wm.setValue(authInfo.getWm());
        this.vp.setValue(authInfo.getVp());
        this.sdkVersion.setValue(authInfo.getSdkVersion());
    }

    @Override
    public int computeSize(boolean isMessageSet) {
        // A size of zero for an unassigned node matches write skipping it, so the parent's length
        // prefix stays correct.
        if(!isAssignedValue){
            return 0;
        }

        // The sum covers only the children, not this node's own tag and length prefix. That is
        // exactly the value write puts in front of the children.
        return 0 +
                contentTypes.computeSize(isMessageSet) +
                language.computeSize(isMessageSet) +
                platform.computeSize(isMessageSet) +
                userAgent.computeSize(isMessageSet) +
                from.computeSize(isMessageSet) +
                wm.computeSize(isMessageSet) +
                vp.computeSize(isMessageSet) +
                sdkVersion.computeSize(isMessageSet);
    }

    @Override
    public int makeTag() {
        // Wire type 2 is protobuf's length-delimited type, used for embedded messages.
        return WireFormat.makeTag(this.fieldNumber, 2);
    }

    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("accecpt_content_types");
        builder.append(" : ");
        // Each value is printed followed by a comma, so [1, 2] appears as [1, 2, ].
        if (contentTypes != null && contentTypes.value != null) {
            builder.append("[");
            for (int i : contentTypes.value) {
                builder.append(i);
                builder.append(", ");
            }

            builder.append("]");
        }
        builder.append("  ");
        builder.append("language");
        builder.append(" : ");
        builder.append(language.value);
        builder.append("   ");
        builder.append("  ");
        builder.append("platform");
        builder.append(" : ");
        builder.append(platform.value);
        builder.append("   ");
        builder.append("  ");
        builder.append("user_agent");
        builder.append(" : ");
        builder.append(userAgent.value);
        builder.append("   ");
        builder.append("  ");
        builder.append("from").append(" : ").append(from.value).append("   ");
        builder.append("  ");
        builder.append("wm");
        builder.append(" : ");
        builder.append(wm.value);
        builder.append("   ");
        builder.append("  ");
        builder.append("vp");
        builder.append(" : ");
        builder.append(vp.value);
        builder.append("   ");
        builder.append("  sdk_version : ").append(sdkVersion.value).append("    ");

        return builder.toString();
    }

    @Override
    public void write(CodedOutputStream output, boolean isMessageSet) throws IOException {
        if(!isAssignedValue){
            return;
        }

        output.writeTag(this.fieldNumber, 2);

        // The payload length comes before the children so a reader knows where the sub-message
        // ends.
        output.writeRawVarint32(this.computeSize(false));
        contentTypes.write(output, isMessageSet);
        language.write(output, isMessageSet);
        platform.write(output, isMessageSet);
        userAgent.write(output, isMessageSet);
        from.write(output, isMessageSet);
        wm.write(output, isMessageSet);
        vp.write(output, isMessageSet);
        sdkVersion.write(output, isMessageSet);
    }
}
